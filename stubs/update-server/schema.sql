-- cfg: key/value settings (data_version, list_date, show_admod, alert_type, ...).
CREATE TABLE cfg (key TEXT, val TEXT);
-- g: drugs.
CREATE TABLE g (gid INTEGER, name TEXT, company TEXT, inn TEXT, atc TEXT, ix TEXT, iiid INTEGER);
-- v: drug versions; prices is the pipe format read by DB.parsePrices.
CREATE TABLE v (vid INTEGER, gid INTEGER, name TEXT, kind TEXT, dose TEXT, box TEXT, pid INTEGER, iid TEXT, gifs TEXT, prices TEXT, warns TEXT, cdid TEXT, rid INTEGER, kind_group INTEGER);
-- xp: indications (v.pid -> xp.id).
CREATE TABLE xp (id INTEGER, name TEXT, descr TEXT);
-- xs: refund levels / price descriptions.
CREATE TABLE xs (id INTEGER, name TEXT, descr TEXT);
-- d: refund scopes.
CREATE TABLE d (id INTEGER, name TEXT);
-- x: extra refund causes.
CREATE TABLE x (id INTEGER, descr TEXT);
-- ve: EAN codes of versions.
CREATE TABLE ve (vid INTEGER, ekd TEXT);
-- unit: dose units.
CREATE TABLE unit (id INTEGER, name TEXT);
-- o: adverts; xkey is the slot, xvalue a base64 image (or HTML for *_gif).
CREATE TABLE o (id INTEGER, xkey TEXT, xvalue TEXT);
-- o_url: advert target urls.
CREATE TABLE o_url (oid INTEGER, url TEXT);
-- gb: advert target drugs.
CREATE TABLE gb (oid INTEGER, gid INTEGER);

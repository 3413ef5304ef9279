-- cfg: version (seconds since 1970), refund list date, flags; alert_type empty = AlertType.NOT_IN_DB.
INSERT INTO cfg (key, val) VALUES
 ('data_version', '1700000000'),
 ('list_date', '2023-11-01'),
 ('show_admod', 'false'),
 ('alert_type', ''),
 ('positioning_company', '%Medana%|%Inna Firma%'),
 ('recipe_url', 'https://example.org/recepty'),
 ('extra_text', 'Dane testowe serwera zastępczego');
-- g: three drugs; the built-in companies match 1 and 2, the cfg positioning companies 2 and 3.
INSERT INTO g (gid, name, company, inn, atc, ix, iiid) VALUES
 (1, 'Dolorex', 'Polpharma S.A.', 'Paracetamolum', 'N02BE01', 'OTC', 1),
 (2, 'Kardiomin', 'Medana Pharma S.A.', 'Metoprololum', 'C07AB02', 'Rx', 2),
 (3, 'Alergan Test', 'Inna Firma Sp. z o.o.', 'Cetirizinum', 'R06AE07', 'OTC', 3);
-- v: 101 -1 ids/normal/X, 102 two variants merged by name, 103 field count not a multiple of 4, 104 single 100%.
INSERT INTO v (vid, gid, name, kind, dose, box, pid, iid, gifs, prices, warns, cdid, rid, kind_group) VALUES
 (101, 1, 'Dolorex 500 mg', 'tabl.', '500 mg', '20 szt.', 10, '', '', '-1|9,99|-1|-1|2|3,20|1|-1|4|5,00|2|1|1|X|-1|-1', '', '', 0, 1),
 (102, 2, 'Kardiomin 50 mg', 'tabl.', '50 mg', '30 szt.', 17, '', '', '3|12,50|1|1|3|12,50|2|2', '', '', 0, 1),
 (103, 2, 'Kardiomin 100 mg', 'tabl.', '100 mg', '30 szt.', 18, '', '', '5|0,00|-1', '', '', 0, 1),
 (104, 3, 'Alergan Test 10 mg', 'tabl. powl.', '10 mg', '7 szt.', 19, '', '', '-1|14,20|-1|-1', '', '', 0, 2);
-- xp: indications; 17 has an empty description, 18 an empty name.
INSERT INTO xp (id, name, descr) VALUES
 (10, 'Refundowany we wskazaniach', 'Lek refundowany we wskazaniach rejestracyjnych'),
 (17, 'Wskazania pozarejestracyjne', ''),
 (18, '', 'Opis bez nazwy'),
 (19, 'Pełnopłatny', 'Lek bez refundacji');
-- xs: refund labels and their descriptions.
INSERT INTO xs (id, name, descr) VALUES
 (1, 'B', 'Bezpłatny do limitu'),
 (2, 'R', 'Ryczałt'),
 (3, '30%', 'Odpłatność 30%'),
 (4, '50%', 'Odpłatność 50%'),
 (5, 'S', 'Bezpłatny dla seniorów');
-- d: refund scopes.
INSERT INTO d (id, name) VALUES
 (1, 'Nadciśnienie tętnicze'),
 (2, 'Niewydolność serca');
-- x: extra causes.
INSERT INTO x (id, descr) VALUES
 (1, 'Po zawale mięśnia sercowego'),
 (2, 'U dzieci do 18 lat');
-- ve: EAN codes for versions 101 and 102.
INSERT INTO ve (vid, ekd) VALUES
 (101, '5901234567890'),
 (102, '5901234567906');
-- unit: dose units.
INSERT INTO unit (id, name) VALUES
 (1, 'mg'), (2, 'ml'), (3, 'g'), (4, 'j.m.');
-- o: adverts by slot; xvalue is an 8x8 PNG in base64 (HTML for doctor_big_gif).
INSERT INTO o (id, xkey, xvalue) VALUES
 (1, 'banner', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4IyeHFTEMLQkAid1GAQVcagkAAAAASUVORK5CYII='),
 (2, 'banner', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQW2CDFTEMLQkAZLA+gYHwP7sAAAAASUVORK5CYII='),
 (3, 'banner', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQCziBFTEMLQkAHgpNgSI4jPIAAAAASUVORK5CYII='),
 (4, 'doctor_banner', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP4ME0EK2IYWhIARCBmgaWDHdUAAAAASUVORK5CYII='),
 (5, 'patient_banner', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mNowAEYhpYEAILzYAEllbNjAAAAAElFTkSuQmCC'),
 (6, 'doctor_big_banner', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mP4ME0EK2IYWhIARCBmgaWDHdUAAAAASUVORK5CYII='),
 (7, 'doctor_big_gif', '<html><body style="margin:0"><img src="data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4IyeHFTEMLQkAid1GAQVcagkAAAAASUVORK5CYII=" style="width: 100%"></body></html>'),
 (8, 'big_banner', 'iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOQCziBFTEMLQkAHgpNgSI4jPIAAAAASUVORK5CYII=');
-- o_url: url adverts 1 and 6 (6 without a scheme); 4 has a url and a gid, so it counts as a gid advert.
INSERT INTO o_url (oid, url) VALUES
 (1, 'https://example.org/reklama'),
 (4, 'https://example.org/reklama-lekarz'),
 (6, 'example.org/reklama-duza');
-- gb: gid adverts 2, 4 and 8.
INSERT INTO gb (oid, gid) VALUES
 (2, 1),
 (4, 2),
 (8, 3);

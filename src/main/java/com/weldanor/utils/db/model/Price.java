/*
 * Represents one labelled price whose numeric value is parsed from a Polish-formatted string, with
 * the display text, the original string and two description strings kept alongside. Natural
 * ordering sorts by value alone, while equality compares value, label, text and both descriptions.
 * RefundComparator orders by a fixed rank of labels instead, and appendDName lets several dName
 * lines gather on one Price.
 */
package com.weldanor.utils.db.model;

import android.database.Cursor;

import com.weldanor.utils.SentryUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Price implements Entity.Special, Comparable<Price>, Cloneable {
	private static final Locale locale = new Locale("pl", "PL");
	/**
	 * Shared by every instance; under the Polish locale a comma is the decimal separator, so
	 * "12,50" parses to 12.5.
	 */
	private static final NumberFormat formatter = NumberFormat.getInstance(locale);

	private double value;
	private String priceLabel;
	private String priceText;
	private String valueOryginal;
	private String dName;
	private String xDescr;

	public Price(String label, double value) {
		this.priceLabel = label;
		this.value = value;
	}

	public Price(String label, String price, String valueOryginal, String dName, String xDescr) {
		this.priceLabel = label;
		this.priceText = price;
		this.valueOryginal = valueOryginal;
		try {
			// Parsing reads the leading number and ignores any text after it; a string that does
			// not start with a number throws ParseException, and the value becomes 0.
			this.value = (formatter.parse(valueOryginal)).doubleValue();
		} catch (ParseException e) {
			this.value = 0;
		}
		this.dName = dName;
		this.xDescr = xDescr;
	}

	/**
	 * @return the priceLabel
	 */
	public String getPriceLabel() {
		return priceLabel;
	}

	/**
	 * @param label the label to set
	 */
	public void setPriceLabel(String label) {
		this.priceLabel = label;
	}

	public String getPriceText() {
		return priceText;
	}

	/**
	 * @return the value
	 */
	public double getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(double value) {
		this.value = value;
	}

	public String getValueOryginal() {
		return valueOryginal;
	}

	public String getdName() {
		return dName;
	}

	public String getxDescr() {
		return xDescr;
	}

	@Override
	public void parseSpecial(Cursor cursor, int columnIndex) {
		throw new RuntimeException("Not implemented !!!");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || Price.class != o.getClass()) return false;

		Price price = (Price) o;

		if (Double.compare(price.value, value) != 0) return false;
		// valueOryginal takes no part, so prices parsed from different strings to the same value
		// can still be equal.
		if (dName != null ? !dName.equals(price.dName) : price.dName != null) return false;
		if (priceLabel != null ? !priceLabel.equals(price.priceLabel) : price.priceLabel != null)
			return false;
		if (priceText != null ? !priceText.equals(price.priceText) : price.priceText != null)
			return false;
		if (xDescr != null ? !xDescr.equals(price.xDescr) : price.xDescr != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the value alone, which stays consistent with equals because equal prices must
		// have equal values.
		long temp = Double.doubleToLongBits(value);
		return (int) (temp ^ (temp >>> 32));
	}

	@Override
	public int compareTo(Price another) {
		// A null argument counts as smaller, so any price compares above it.
		if (another == null) {
			return 1;
		}
		return Double.compare(this.value, another.value);
	}

	@Override
	public Price clone() {
		// Price implements Cloneable, so this only fails if that changes; the catch reports to
		// Sentry and rethrows unchecked. The copy is shallow, which is enough for a double and
		// String fields.
		try {
			return (Price) super.clone();
		} catch (CloneNotSupportedException e) {
			HashMap<String, String> map = new HashMap<>();
			map.put("superPrice", super.toString());

			SentryUtils.logSentryDefaultError(e, "Błąd obiektu",
					"Błąd klonowania obiektu Price", map);
			throw new RuntimeException(e);
		}
	}

	public void appendDName(String dName) {
		// A blank or null current name is replaced rather than joined: "A" then "B" gives "A\nB",
		// but "" then "B" gives "B".
		if (StringUtils.isNotBlank(this.dName)) {
			this.dName = this.dName.concat("\n").concat(dName);
		} else {
			this.dName = dName;
		}
	}

	public static class RefundComparator implements Comparator<Price> {
		/**
		 * A lower rank sorts first, so the order runs 100%, B, R, 30%, 50%, S.
		 */
		static private Map<String, Integer> labelRating = new HashMap<>();

		static {
			labelRating.put("100%", 1);
			labelRating.put("B", 2);
			labelRating.put("R", 3);
			labelRating.put("30%", 4);
			labelRating.put("50%", 5);
			labelRating.put("S", 6);
		}

		@Override
		public int compare(Price p1, Price p2) {
			Integer rating1 = labelRating.get(p1.getPriceLabel());
			Integer rating2 = labelRating.get(p2.getPriceLabel());

			// Labels missing from the map, null included, rank 0 and so sort before every listed
			// label: "X" against "50%" compares 0 with 5.
			return ( rating1 == null ? Integer.valueOf(0) : rating1 ).compareTo(rating2 == null ? Integer.valueOf(0) : rating2);
		}

		/**
		 * Holds no per-call state, so one shared instance can serve every caller.
		 */
		private static RefundComparator instance = new RefundComparator();

		public static RefundComparator instance() {
			return instance;
		}
	}
}

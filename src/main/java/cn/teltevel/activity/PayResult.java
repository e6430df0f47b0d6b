package cn.teltevel.activity;

import android.text.TextUtils;

/**
 * 支付宝返回结果: resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * A null or empty input leaves all three fields null.
	 */
	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus={", "}");
		// The memo ends at "};result=". For example, "memo={ok};result={x}" gives "ok".
		memo = getValue(rawResult, "memo={", "};result=");
		// The result runs to the last "}", so braces inside it are kept.
		result = getValue(rawResult, "result={", null);
	}

	/** The text between start and end (end null: the last "}"); null when start is missing. */
	private String getValue(String content, String start, String end) {
		int s = content.indexOf(start);
		if (s < 0) {
			return null;
		}
		s += start.length();
		int e = end == null ? content.lastIndexOf("}") : content.indexOf(end, s);
		// A missing end returns the rest of the text. For example, "resultStatus={9000" gives
		// "9000".
		return e < s ? content.substring(s) : content.substring(s, e);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}

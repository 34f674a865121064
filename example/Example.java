/*
 * Runs a few CommonUtil calls on the URL and title given as the two arguments and prints each
 * result, or the exception it throws, after the call's name. The escaped URL feeds parseUrlParams,
 * while the host lookup starts from the raw URL. The title is normalized once, and its first word
 * becomes an ordered keyword matched against the raw title.
 */
import java.util.concurrent.Callable;

import com.fd.CommonUtil;

/**
 * Prints what a few of CommonUtil's calls make of a URL and a video title.
 * Usage: java -cp "target/classes:target/dependency/*" example/Example.java URL TITLE
 */
public class Example {
	public static void main(String[] args) {
		final String url = args[0];
		final String title = args[1];
		// These two run outside show, so a failure here ends main before anything prints.
		final String escaped = CommonUtil.escapeUrl(url, CommonUtil.utf8Charset);
		final String normTitle = CommonUtil.normalizeVideoTitle(title);
		show("escapeUrl", () -> escaped);
		show("parseUrlParams", () -> CommonUtil.parseUrlParams(escaped, CommonUtil.utf8Charset));
		show("getHostDomainIdForSiteInfo",
				() -> CommonUtil.getHostDomainIdForSiteInfo(CommonUtil.getUrlInfo(url).host));
		show("normalizeVideoTitle", () -> normTitle);
		show("KeywordMatcher", () -> {
			final CommonUtil.KeywordMatcher matcher = new CommonUtil.KeywordMatcher();
			final String firstWord = normTitle.split(" ")[0];
			matcher.addKeywordOrdered(firstWord);
			return "keyword \"" + firstWord + "\" matches title: " + matcher.matchTitle(title);
		});
	}

	/**
	 * Any exception is caught and printed, so one failing call never stops the later ones.
	 */
	private static void show(String call, Callable<Object> result) {
		try {
			System.out.println(call + ": " + result.call());
		} catch (Exception ex) {
			System.out.println(call + ": " + ex);
		}
	}
}

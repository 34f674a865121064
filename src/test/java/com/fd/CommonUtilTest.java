/*
 * Pins CommonUtil's behaviour with worked examples, one independent JUnit test per area. Files go
 * in a fresh TemporaryFolder, except the bare-name case, which writes in the working directory and
 * deletes its three files in a finally block.
 */
package com.fd;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.File;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fd.CommonUtil.*;

public class CommonUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final Charset utf8 = CommonUtil.utf8Charset;
	private static final Charset gbk = CommonUtil.gbkCharset;

	@Test
	public void matchAlgAndPlatformTables() {
		assertTrue(MatchAlg.EXP.isVideo());
		assertFalse(MatchAlg.AUDIO.isVideo());
		assertEquals(5, MatchAlg.ORIG.getBaseVer());
		assertEquals("_exp", MatchAlg.EXP.getTableSuffix());
		assertArrayEquals(new int[] {5, 4}, MatchAlg.ORIG.getExtractVersions());
		assertEquals("6 7", MatchAlg.EXP.getExtractVersionsStr());
		assertEquals(9, MatchAlg.AUDIO.getBestSearchVer());
		assertEquals("VideoIndexServant1", MatchAlg.EXP.getProductionServantName());
		assertEquals("default -h 10.0.0.5 -p 10563", MatchAlg.AUDIO.getSingleSlaveAddr());
		// The expected value is a sorted set with no duplicates across all algorithms; the Str
		// form joins it with single spaces.
		assertEquals(new TreeSet<>(Arrays.asList(4, 5, 6, 7, 9)), CommonUtil.allExtractVersions);
		assertEquals("4 5 6 7 9", CommonUtil.allExtractVersionsStr);
		assertEquals("phone", LicPlat.PHONE.getStr());
		assertEquals(LicPlat.OTT, LicPlat.fromStr("ott"));
		// An unknown name yields null rather than an exception.
		assertNull(LicPlat.fromStr("tv"));
	}

	@Test
	public void nestedThreadNameSettersRestoreNames() {
		final String orig = Thread.currentThread().getName();
		// Each setter appends a space and its name, and close restores the name it found. Nested
		// setters therefore unwind in reverse order.
		try (ThreadNameSetter outer = new ThreadNameSetter("a")) {
			try (ThreadNameSetter inner = new ThreadNameSetter("b")) {
				assertEquals(orig + " a b", Thread.currentThread().getName());
			}
			assertEquals(orig + " a", Thread.currentThread().getName());
		}
		assertEquals(orig, Thread.currentThread().getName());
	}

	@Test
	public void littleEndianReads() throws Exception {
		final File f = tmp.newFile();
		// Bytes 01 02 read little-endian give 0x0201 = 513. The next four, 01 00 00 80, give
		// 0x80000001. Only the byte 7 is left, so a two-byte read hits end of file.
		CommonUtil.putFileContents(f, new byte[] {1, 2, 1, 0, 0, (byte) 0x80, 7});
		try (EndianRandomAccessFile in = new EndianRandomAccessFile(f, "r")) {
			assertEquals(513, in.readShortLE());
			assertEquals(0x80000001, in.readIntLE());
			try {
				in.readShortLE();
				fail();
			} catch (EOFException expected) {
			}
		}
	}

	@Test
	public void stringHelpers() {
		assertEquals("movie.mp4", CommonUtil.getFileName("http://a.com/dir/movie.mp4?x=1"));
		assertEquals("movie.mp4", CommonUtil.getFileName("http://a.com/dir/movie.mp4"));
		// The query is cut only after a name; when the path ends in a slash, the query itself is
		// returned.
		assertEquals("?id=3", CommonUtil.getFileName("http://a.com/play/?id=3"));
		assertEquals("a", CommonUtil.tryRemoveSuffix("a.mp4", ".mp4"));
		assertEquals("a.flv", CommonUtil.tryRemoveSuffix("a.flv", ".mp4"));
		// Text around the markers is ignored.
		assertEquals("x", CommonUtil.maybeExtractMiddleString(" [x] ", "[", "]"));
		assertEquals("x", CommonUtil.extractMiddleString("[x]", "[", "]"));
		assertNull(CommonUtil.maybeExtractMiddleString("x]", "[", "]"));
		assertNull(CommonUtil.maybeExtractMiddleString("[x", "[", "]"));
		// The end marker is searched only after the start marker, so the b inside "ab" does not
		// count.
		assertNull(CommonUtil.maybeExtractMiddleString("ab", "ab", "b"));
		try {
			CommonUtil.extractMiddleString("x", "[", "]");
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals(2, CommonUtil.getNbaTeamNameCount("湖人vs火箭，湖人胜"));
	}

	@Test
	public void videoTitleNormalization() {
		// Case is lowered, runs of spaces collapse, and the colon and full-width parentheses go,
		// leaving 2003 as a separate word.
		assertEquals("the matrix reloaded 2003", CommonUtil.normalizeVideoTitle("The  Matrix: Reloaded（2003）"));
		// Roman-numeral characters become ASCII letters, and full-width letters and symbols become
		// half-width.
		assertEquals("rocky ii iv i iii h # h", CommonUtil.normalizeVideoTitle("Rocky Ⅱ Ⅳ Ⅰ Ⅲ Ｈ ＃ Ｈ"));
		// With false, the colon survives while case and spacing are still normalized and the
		// trailing space trimmed.
		assertEquals("a b:c", CommonUtil.normalizeVideoTitleMaybe("A  B:C ", false));
		// The words must appear in order, in any case, with anything between them.
		final Pattern pat = CommonUtil.nameToRegexpI("Foo Bar");
		assertTrue(pat.matcher("x foo and bar y").find());
		assertFalse(pat.matcher("bar foo").find());
		final KeywordMatcher m = new KeywordMatcher();
		m.addKeywordOrdered("Rocky II");
		// The title is normalized before matching, so Ⅱ meets the keyword's II.
		assertTrue(m.matchTitle("Rocky Ⅱ"));
	}

	@Test
	public void keywordMatching() {
		final KeywordMatcher m = new KeywordMatcher();
		// An ordered keyword needs its words in sequence. An unordered one needs all of its words
		// in any order, so "baz" alone fails.
		m.addKeywordOrdered("foo bar");
		m.addKeywordUnordered("baz qux");
		assertTrue(m.matchTitle("FOO and Bar"));
		assertFalse(m.matchTitle("bar and foo"));
		assertTrue(m.matchTitle("qux then baz"));
		assertFalse(m.matchTitle("baz alone"));
	}

	@Test
	public void urlFilter() {
		// With no patterns every URL passes. The exclude pattern applies whether or not an
		// only-pattern is set, and setting the only-pattern to null lifts that restriction.
		final URLFilter f = new URLFilter();
		assertTrue(f.filterUrl("http://a.com/x"));
		f.setOnlyUrlPat(Pattern.compile("a\\.com"));
		assertTrue(f.filterUrl("http://a.com/x"));
		assertFalse(f.filterUrl("http://b.com/x"));
		f.setExcludeUrlPat(Pattern.compile("/ad/"));
		assertTrue(f.filterUrl("http://a.com/x"));
		assertFalse(f.filterUrl("http://a.com/ad/x"));
		f.setOnlyUrlPat(null);
		assertTrue(f.filterUrl("http://b.com/x"));
		assertFalse(f.filterUrl("http://b.com/ad/x"));
	}

	@Test
	public void gbkEscaping() {
		final String raw = "a%中\u0e01";
		final String esc = CommonUtil.escapeNonGbk(raw);
		// A literal % is doubled, a GBK character stays, and a character outside GBK becomes %
		// plus four hex digits; unescapeNonGbk reverses this exactly.
		assertEquals("a%%中%0e01", esc);
		assertEquals(raw, CommonUtil.unescapeNonGbk(esc));
		// 中 takes two GBK bytes and a takes one, giving 3.
		assertEquals(3, CommonUtil.getGbkLength("中a"));
	}

	@Test
	public void sqlLiteral() {
		// The single quote is doubled, the backslash is doubled, and the result is wrapped in
		// single quotes.
		assertEquals("'O''Neil\\\\x'", CommonUtil.makeSqlLiteral("O'Neil\\x"));
	}

	@Test
	public void unescaping() {
		// The + stays a plus sign instead of becoming a space.
		assertEquals("中+a", CommonUtil.urlUnescape("%e4%b8%ad+a", utf8));
		assertEquals("中", CommonUtil.urlUnescape("%D6%D0", gbk));
		// %u escapes and byte escapes decoded in the given charset can mix in one string.
		assertEquals("中文", CommonUtil.jsUnescape("%u4e2d%e6%96%87", utf8));
		assertEquals("中A", CommonUtil.jsUnescapeNoCharset("%u4e2d%41"));
		try {
			// %ff is not valid UTF-8. Strict mode throws, while lenient mode drops it and still
			// decodes %41.
			CommonUtil.jsUnescape("%ffa", utf8, false);
			fail();
		} catch (RuntimeException expected) {
		}
		assertEquals("aA", CommonUtil.jsUnescape("%ffa%41", utf8, true));
	}

	@Test
	public void escaping() {
		// A null charset gives %u escapes for non-ASCII characters. The space becomes %20, and an
		// existing %41 is left as is.
		assertEquals("%u4e2d%20a%41", CommonUtil.escapeUrlPart("中 a%41", null));
		assertEquals("%E4%B8%AD", CommonUtil.escapeUrlPart("中", utf8));
		// CR and LF are removed. The first # stays as the fragment start, and a later # is escaped
		// as %23.
		assertEquals("http://a.com/x%20y#f%232", CommonUtil.escapeUrl("http://a.com/x y#f#2\r\n", utf8));
		// This input has no scheme and comes back unescaped, with only CR and LF removed.
		assertEquals("a b#c", CommonUtil.escapeUrl("a b\r\n#c", utf8));
		assertEquals("%u4e2d", CommonUtil.chinaToUnicode("中"));
	}

	@Test
	public void hexString() {
		// Each byte gives two lower-case hex digits, so -1 prints as ff.
		assertEquals("01abff", CommonUtil.toHexString(new byte[] {1, (byte) 0xab, -1}));
	}

	@Test
	public void callbackJson() {
		// The callback name, its outer parentheses, the semicolon and surrounding spaces are
		// stripped; parentheses inside the JSON stay. Text with no callback wrapper throws.
		assertEquals("{\"a\":(1)}", CommonUtil.getCallbackJson(" cb({\"a\":(1)}); "));
		try {
			CommonUtil.getCallbackJson("{\"a\":1}");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * Counts results submitted before shouldStop is true. Results are either all distinct or a
	 * repeating cycle of three names.
	 */
	private static int requestsUntilStop(boolean distinct) {
		final RadioHelper helper = new RadioHelper();
		int n = 0;
		while (!helper.shouldStop())
			helper.submitResult(distinct ? "song" + n++ : "song" + (n++ % 3));
		return n;
	}

	@Test
	public void radioStopRule() {
		// Repeats stop the helper within 20 results, while distinct results run to exactly 500.
		assertTrue(requestsUntilStop(false) < 20);
		assertEquals(500, requestsUntilStop(true));
	}

	@Test
	public void regexGroups() {
		// Each match gives a map from group index to its text; null or empty text or pattern
		// returns null instead of an empty list.
		final List<Map<Integer, String>> res = CommonUtil.getRegResult("a1 b2", "([a-z])([0-9])");
		assertEquals(2, res.size());
		assertEquals("b", res.get(1).get(1));
		assertEquals("2", res.get(1).get(2));
		assertNull(CommonUtil.getRegResult(null, "x"));
		assertNull(CommonUtil.getRegResult("", "x"));
		assertNull(CommonUtil.getRegResult("x", null));
		assertNull(CommonUtil.getRegResult("x", ""));
	}

	@Test
	public void todaysDate() {
		// A null or empty format gives the ISO form yyyy-MM-dd.
		assertEquals(LocalDate.now().toString(), new CommonUtil().getDate(null));
		assertEquals(LocalDate.now().toString(), new CommonUtil().getDate(""));
		assertEquals(String.valueOf(LocalDate.now().getYear()), new CommonUtil().getDate("yyyy"));
	}

	@Test
	public void hostDomains() {
		// The host must equal the domain or end with a dot and the domain, so notexample.com does
		// not match.
		assertTrue(CommonUtil.hostInDomain("www.example.com", "example.com"));
		assertTrue(CommonUtil.hostInDomain("example.com", "example.com"));
		assertFalse(CommonUtil.hostInDomain("notexample.com", "example.com"));
		assertTrue(CommonUtil.hostInDomains("v.qq.com", new String[] {"sina.com", "qq.com"}));
		assertFalse(CommonUtil.hostInDomains("v.qq.cn", new String[] {"sina.com", "qq.com"}));
		// For site info, these names keep their last three labels, as with a.b.example.com giving
		// b.example.com. An IP address stays whole, and the dedup form keeps the full host here.
		assertEquals("b.example.com", CommonUtil.getHostDomainIdForSiteInfo("a.b.example.com"));
		assertEquals("sina.com.cn", CommonUtil.getHostDomainIdForSiteInfo("video.sina.com.cn"));
		assertEquals("video.sina.com.cn", CommonUtil.getHostDomainIdForDedup("video.sina.com.cn"));
		assertEquals("127.0.0.1", CommonUtil.getHostDomainIdForSiteInfo("127.0.0.1"));
	}

	private static void assertUrlInfo(String url, String root, String scheme, String host) {
		final URLInfo info = CommonUtil.getUrlInfo(url);
		assertEquals(root, info.root);
		assertEquals(scheme, info.scheme);
		assertEquals(host, info.host);
	}

	@Test
	public void urlInfo() {
		// The root keeps the original case and the port. The scheme is lower-cased, and the host
		// drops the port.
		assertUrlInfo("HTTP://www.a.com:8080/x/y.html?q=1", "HTTP://www.a.com:8080/", "http", "www.a.com");
		assertUrlInfo("www.b.com/page", "www.b.com/", null, "www.b.com");
		// A thunder URL keeps the whole text as root and reports the fixed host xunlei.com.
		assertUrlInfo("THUNDER://QUFodHRw", "THUNDER://QUFodHRw", "thunder", "xunlei.com");
		for (String bad : new String[] {"", "/path/only"}) {
			try {
				CommonUtil.getUrlInfo(bad);
				fail(bad);
			} catch (BadUrlException expected) {
			}
		}
	}

	@Test
	public void urlParams() throws Exception {
		// A repeated key keeps its last value, and values are decoded with the given charset. An
		// unescaped space makes the URI parse throw.
		final HashMap<String, String> params = CommonUtil.parseUrlParams("http://a.com/?a=1&b=%E4%B8%AD&a=2", utf8);
		assertEquals("2", params.get("a"));
		assertEquals("中", params.get("b"));
		assertEquals("中", CommonUtil.parseUrlParams("http://a.com/?q=%D6%D0", gbk).get("q"));
		try {
			CommonUtil.parseUrlParams("http://a.com/?q=a b", utf8);
			fail();
		} catch (URISyntaxException expected) {
		}
	}

	@Test
	public void charsetNames() {
		// "none" maps to GBK whatever the default, after trimming and ignoring case. gb3312 maps
		// to GB2312, text after a semicolon is dropped, and zh-tw maps to Big5; blank, unknown or
		// malformed names fall back to the default.
		assertEquals(gbk, CommonUtil.getCharsetWithDefault("none", utf8));
		assertEquals(gbk, CommonUtil.getCharsetWithDefault(" None ", utf8));
		assertEquals(Charset.forName("GB2312"), CommonUtil.getCharsetWithDefault("gb3312", utf8));
		assertEquals(Charset.forName("GB2312"), CommonUtil.getCharsetWithDefault("GB2312;charset", utf8));
		assertEquals(Charset.forName("Big5"), CommonUtil.getCharsetWithDefault(" zh-tw", utf8));
		assertEquals(utf8, CommonUtil.getCharsetWithDefault(" utf-8 ", gbk));
		for (String bad : new String[] {null, "  ", "nosuch", "bad name!"})
			assertEquals(gbk, CommonUtil.getCharsetWithDefault(bad, gbk));
	}

	@Test
	public void doneMarkerAndLinkFile() throws Exception {
		final File out = tmp.newFile("out.1");
		final File link = new File(tmp.getRoot(), "out.link");
		// This writes an empty out.1.done beside the file and a link file that readLink resolves
		// back to it. A link in another directory throws.
		CommonUtil.markDoneAndLink(out, link);
		assertEquals(out, CommonUtil.readLink(link));
		assertTrue(new File(tmp.getRoot(), "out.1.done").exists());
		try {
			CommonUtil.markDoneAndLink(out, new File(tmp.newFolder(), "out.link"));
			fail();
		} catch (RuntimeException expected) {
		}
		// Bare names share the working directory.
		final File[] bare = {new File("out.bare"), new File("out.bare.done"), new File("out.bare.link")};
		try {
			CommonUtil.markDoneAndLink(bare[0], bare[2]);
			assertEquals(bare[0], CommonUtil.readLink(bare[2]));
		} finally {
			for (File f : bare) f.delete();
		}
	}

	@Test
	public void fileContents() throws Exception {
		final File f = tmp.newFile();
		CommonUtil.putFileContents(f, new byte[] {1, 2, 3});
		assertArrayEquals(new byte[] {1, 2, 3}, CommonUtil.getFileContents(f));
		// Each of the two characters takes two GBK bytes, giving 4. Each write replaces the whole
		// file.
		CommonUtil.putFileContentsString(f, "GBK", "中文");
		assertEquals(4, CommonUtil.getFileContents(f).length);
		assertEquals("中文", CommonUtil.getFileContentsString(f, "GBK"));
		CommonUtil.putFileContentsString(f, "UTF-8", "a");
		assertEquals("a", CommonUtil.getFileContentsString(f, "UTF-8"));
	}

	@Test
	public void resourceAsString() {
		// gbk.txt is loaded from the classpath relative to this class's package and decoded as
		// GBK.
		assertEquals("中文", CommonUtil.getResourceAsString(CommonUtilTest.class, "gbk.txt", "GBK"));
	}

	@Test
	public void httpCleanup() {
		final HttpGet req = new HttpGet("http://localhost/");
		final BasicHttpResponse resp = new BasicHttpResponse(HttpVersion.HTTP_1_1, 500, "Oops");
		// A null on either side is tolerated. The request is aborted only once the response
		// carries an entity.
		CommonUtil.cleanupHttpRequest(req, null);
		CommonUtil.cleanupHttpRequest(null, resp);
		CommonUtil.cleanupHttpRequest(req, resp);
		assertFalse(req.isAborted());
		resp.setEntity(new StringEntity("body", utf8));
		CommonUtil.cleanupHttpRequest(req, resp);
		assertTrue(req.isAborted());
		// The message joins the given text, the request line and the response status line.
		final String msg = new UnexpectedHttpResponseException("Bad status", req, resp).getMessage();
		assertTrue(msg, msg.startsWith("Bad status for request GET http://localhost/ HTTP/1.1: "));
		assertTrue(msg, msg.contains("500 Oops"));
	}
}

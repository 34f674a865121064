/*
 * Gathers shared helpers: title normalization and keyword matching, escape and unescape schemes
 * for URLs and JavaScript strings, URL host and domain parsing, charset name cleanup, file and
 * resource I/O, console prompts and HTTP connection cleanup. Most methods are static and keep no
 * state. The shared state is the set of static tables, patterns and the stdin reader, built at
 * class load and read by getUrlInfo, getHostDomainId, getCharsetWithDefault, LicPlat.fromStr and
 * askYesNo. The unescapers feed bytes and chars into a DecodeBuffer, which turns byte runs into
 * text with a chosen charset; escapeUrlPart goes the other way for escapeUrl and chinaToUnicode.
 * normalizeVideoTitle underlies nameToRegexpI and KeywordMatcher, so keywords and titles are
 * compared in the same form.
 */
package com.fd;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.util.EntityUtils;

public class CommonUtil {
	/**
	 * Each constant carries its lower-case string. fromStr looks that string up in licPlatStrMap,
	 * which a static block of the outer class fills from values(). The lookup is case-sensitive
	 * and returns null for any other string.
	 */
	public enum LicPlat {
		BROWSER("browser"), PHONE("phone"), OTT("ott");

		private String str; 

		LicPlat(String str) { this.str = str; }
		public String getStr() { return str; }

		public static LicPlat fromStr(String str) {
			return licPlatStrMap.get(str);
		}
	}

	/**
	 * Each switch below covers all three constants, so its trailing throw is reached only if a
	 * constant is added without extending that switch. For each constant, getBaseVer equals the
	 * first entry of getExtractVersionsStr and getBestSearchVer equals the last entry. For
	 * example, EXP has base 6, list "6 7" and best 7.
	 */
	public static enum MatchAlg {
		ORIG,
		EXP,
		AUDIO;

		public boolean isVideo() { return this != AUDIO; }

		public int getBaseVer() {
			switch (this) {
			case ORIG:
				return 5;
			case EXP:
				return 6;
			case AUDIO:
				return 9;
			}
			throw new RuntimeException("Invalid MatchAlg");
		}

		public String getTableSuffix() {
			switch (this) {
			case ORIG:
				return "";
			case EXP:
				return "_exp";
			case AUDIO:
				return "_audio";
			}
			throw new RuntimeException("Invalid matchAlg");
		}

		/**
		 * Splits getExtractVersionsStr on whitespace and keeps its order, so ORIG yields {5, 4}
		 * unsorted. A non-numeric token would throw NumberFormatException.
		 */
		public int[] getExtractVersions() {
			final String[] verStrs = getExtractVersionsStr().split("\\s+");
			final int nver = verStrs.length;
			int[] vers = new int[nver];
			for (int iver = 0; iver < nver; ++iver)
				vers[iver] = Integer.valueOf(verStrs[iver]);
			return vers;
		}

		public String getExtractVersionsStr() {
			switch (this) {
			case ORIG:
				return "5 4";
			case EXP:
				return "6 7";
			case AUDIO:
				return "9";
			}
			throw new RuntimeException("Invalid MatchAlg");
		}

		public int getBestSearchVer() {
			switch (this) {
			case ORIG:
				return 4;
			case EXP:
				return 7;
			case AUDIO:
				return 9;
			}
			throw new RuntimeException("Invalid MatchAlg");
		}

		public String getProductionServantName() {
			switch (this) {
			case ORIG:
				return "VideoIndexServant";
			case EXP:
				return "VideoIndexServant1";
			case AUDIO:
				return "VideoIndexServantAudio";
			}
			throw new RuntimeException("Invalid MatchAlg");
		}

		/**
		 * Returns a fixed endpoint string of the form "default -h host -p port", one per constant.
		 */
		public String getSingleSlaveAddr() {
			switch (this) {
			case ORIG:
				return "default -h 10.0.0.20 -p 10563";
			case EXP:
				return "default -h 10.0.0.14 -p 10563";
			case AUDIO:
				return "default -h 10.0.0.5 -p 10563";
			}
			throw new RuntimeException("Invalid MatchAlg");
		}
	}

	/**
	 * Meant for try-with-resources: the constructor appends msg to the current thread's name, and
	 * close restores the saved name. close renames whichever thread calls it, so it must run on
	 * the thread that built the setter. Nesting works because each instance saves the name it
	 * found.
	 */
	public static class ThreadNameSetter implements Closeable {
		private final String origName;
		public ThreadNameSetter(String msg) {
			Thread thr = Thread.currentThread();
			origName = thr.getName();
			thr.setName(origName + " " + msg);
		}

		public void close() {
			Thread.currentThread().setName(origName);
		}
	}

	public static class EndianRandomAccessFile extends RandomAccessFile {
		public EndianRandomAccessFile(File fname, String mode) throws FileNotFoundException {
			super(fname, mode);
		}

		/**
		 * Reads the low byte first, so bytes 0x01 0x02 give 0x0201 = 513. The short cast keeps the
		 * sign, so 0xFF 0xFF gives -1. At end of file readUnsignedByte throws EOFException.
		 */
		public short readShortLE() throws IOException {
			int b0 = readUnsignedByte();
			int b1 = readUnsignedByte();
			return (short)(b0 | (b1 << 8));
		}

		/**
		 * Uses the same order for four bytes. Bytes 0x01 0x00 0x00 0x80 give 0x80000001, a
		 * negative int, because b3 shifted by 24 lands in the sign bit.
		 */
		public int readIntLE() throws IOException {
			int b0 = readUnsignedByte();
			int b1 = readUnsignedByte();
			int b2 = readUnsignedByte();
			int b3 = readUnsignedByte();
			return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
		}
	}

	/** Get file name from a url
	 * @param url 
	 * @return fileName
	 */
	public static String getFileName(String url) {
		String fileName="";
		// handles URLs containing "/?"
		if(url.contains("/?")){
			fileName=url.substring(url.lastIndexOf("/")+1);
		}else{
			// handles all other regular URLs
			String temURL=url.substring(0,url.lastIndexOf("?")>0?url.lastIndexOf("?"):url.length());
			fileName=temURL.substring(temURL.lastIndexOf("/")+1,temURL.length());
		}
		return fileName;
	}


	/** Remove a suffix
	 * @param str original string
	 * @param suffix string to drop
	 * @return modified string
	 */
	public static String tryRemoveSuffix(String str, String suffix) {
		// Removes only one trailing occurrence, so "a.txt.txt" with ".txt" gives "a.txt".
		if (str.endsWith(suffix))
			str = str.substring(0, str.length() - suffix.length());
		return str;
	}

	/**
	 * Most of these patterns do one of two things. Some match a trailing block of parameters
	 * anchored by $. Others split a page URL into a named mainUrl group plus an optional suffix.
	 * For example, ptagPat finds "?ptag=a.b" or "&&ptag=x" only at the very end of a string.
	 */
	private static final Pattern ptagPat = Pattern.compile("[?&]&?(?:ptag=[-_A-Za-z0-9.]*|ref=sougou)$");
	private static final Pattern hzYoukuUrlPat = Pattern.compile("&url(?<escapedUrl>[^&#]+)");
	private static final Pattern dailyMotionSuffixPat = Pattern.compile("\\?search_algo=[0-9]+$");
	private static final Pattern funshionParamPat = Pattern.compile(
			"[\\?&](?:(?:alliance=[0-9]+|f=[-._0-9A-Za-z]+|time=[0-9]+)&?)*$");
	private static final Pattern funshionPreUrlPat = Pattern.compile("(?<mainUrl>http://(?:www\\.funshion\\.com|www\\.fun\\.tv)/vplay/m-[0-9]+\\.e-[0-9]+)/?");
	private static final Pattern qqParamPat = Pattern.compile("(?:&(?:(?:_out|start|__t)=[0-9]+|(?:ptag|adtag)=[-._0-9A-Za-z]+))*$");
	private static final Pattern ifengParamPat = Pattern.compile("\\?(?:(?:_ref=[-._0-9A-Za-z]+|tp=[0-9]+)&?)*$");
	private static final Pattern pptvParamPat = Pattern.compile("\\?(?:(?:rcc_id=[-._0-9A-Za-z]+)&?)*$");
	private static final Pattern youkuParamPat = Pattern.compile("\\?(?:(?:tpa=[-._0-9A-Za-z]+|firsttime=[0-9]+)&?)*$");
	private static final Pattern sohuParamPat = Pattern.compile("\\?(?:(?:txid=[0-9a-fA-F]+|pvid=[0-9a-fA-F]+|fid=[0-9]+)&?)*$");
	private static final Pattern acfunParamPat = Pattern.compile("\\?shareUid=[0-9]+$");
	private static final Pattern letvParamPat = Pattern.compile("\\?ref=[-._0-9A-Za-z]+$");
	private static final Pattern sinaParamPat = Pattern.compile(
			"\\?(?:(?:url_type=[0-9]+|object_type=[-._0-9A-Za-z]+|pos=[0-9]+|ua=[-._0-9A-Za-z+%]+)&?)*$");
	private static final Pattern xunleiUrlPat = Pattern.compile("^(?<mainUrl>http://video\\.xunlei\\.com/news/vod/[0-9]+/[0-9]+\\.shtml)(?:\\?r=[0-9]+(?:&[act]=[0-9]+)*)?$");
	private static final Pattern tudouUrlPat = Pattern.compile("^(?<mainUrl>http://www\\.tudou\\.com/programs/view/[-_A-Za-z0-9=]+)/?@?(?:\\?resourceId(?:=[_A-Za-z0-9]+)?)?$");
	private static final Pattern youkuUrlPat = Pattern.compile("^(?<mainUrl>http://(?:v|www)\\.youku\\.com/v_show/id_[A-Za-z0-9+/=]+?)=*(?:_.*)?(?:\\.html(?:\\?.*)?)? *$");
	private static final Pattern sohuUrlPat = Pattern.compile("^(?<mainUrl>http://.*\\.sohu\\.com/.*\\.shtml)(?:\\?(?:(?:xuid|txid|pvid)=[A-Za-z0-9]*&?)+)?$");
	private static final Pattern cntvUrlPat = Pattern.compile("^(?<mainUrl>.*?)(?:&clickId=VIDE[0-9]+)?$");
	private static final Pattern funshionUrlPat = Pattern.compile("^(?<mainUrl>http://(?:www\\.funshion\\.com|www\\.fun\\.tv)/video/play/[0-9]+)/?$");
	private static final Pattern bilibiliUrlPat = Pattern.compile("(?<mainUrl>http://www\\.bilibili\\.tv/video/av[0-9]+)/?(?<part>index(?:_[0-9]+)?\\.html)?");
	private static final Pattern baomihuaUrlPat = Pattern.compile("http://video\\.baomihua\\.com/(?:url)?(?<id1>[0-9]+)/(?<id2>[0-9]+)(?:\\?m=[_A-Za-z0-9]+)?");
	private static final Pattern kankanUrlPat = Pattern.compile("(?<mainUrl>http://video\\.kankan\\.com/news/vod/[0-9]+/[0-9]+\\.shtml)(?:\\?id=[0-9]+)?");
	private static final Pattern music163MobileUrlPat = Pattern.compile("http://music\\.163\\.com/#/m/song\\?id=(?<id>[0-9]+)");

	
	public static String normalizeVideoTitle(String name) {
		return normalizeVideoTitleMaybe(name, true);
	}

	/**
	 * Lower-cases first, so the replacements below only need lower-case forms. With isNormalize
	 * true, "Hello—World (HD)!" becomes "hello world hd": the dash, brackets and '!' turn into
	 * spaces, runs of spaces collapse and the ends are trimmed. With false, only lower-casing,
	 * space collapsing and trimming run.
	 */
	public static String normalizeVideoTitleMaybe(String name, boolean isNormalize) {
		name = name.toLowerCase();
		if (isNormalize) {
			// XXX frequent variants
			name = name.replace("ⅰ", "i");
			name = name.replace("ⅱ", "ii");
			name = name.replace("ⅲ", "iii");
			name = name.replace("ⅳ", "iv");
			name = name.replace("ｈ", "h");
			name = name.replace("＃", "#");
			name = name.replace("＆", "&");

			// XXX replace a space-surrounded slash with a single space
			name = name.replace(" / ", " ");

			// '/' is not in this class, so a slash without spaces around it survives. Both kinds
			// of quotes, brackets, CJK punctuation and the ideographic space all become plain
			// spaces.
			name = name.replaceAll("[-—_\t\r\n　\"“”()\\[\\]（）&,，!！?？:;：；.•。、<>《》★☆～~\\\\]", " ");
			name = name.replaceAll("[‘’′`]", "'");
		}
		// Collapsing runs here, after punctuation has become spaces, leaves single spaces, which
		// the placeholder removal below expects around its word.
		name = name.replaceAll(" +", " ");
		if (isNormalize) {
			// XXX remove temporary names
			name = name.replaceAll("( |^)暂定名( |$)", "");
		}
		return name.trim();
	}


	/**
	 * GBK is also what escapeNonGbk and getGbkLength encode with, and the stdin reader decodes GBK
	 * too.
	 */
	public static final Charset gbkCharset = Charset.forName("GBK");
	public static final Charset utf8Charset = Charset.forName("UTF-8");
	public static final Charset iso8859Charset = Charset.forName("ISO8859-1");

	/**
	 * Keeps each char that GBK can encode. Doubles '%' so it cannot be mistaken for an escape.
	 * Writes any other char as '%' plus four lower-case hex digits of its UTF-16 unit. For
	 * example, "a%b" becomes "a%%b", and U+0E3F, if GBK cannot encode it, becomes "%0e3f".
	 * unescapeNonGbk reverses this.
	 */
	public static String escapeNonGbk(String rawStr) {
		final StringBuilder buf = new StringBuilder();
		final int rawLen = rawStr.length();
		final CharsetEncoder enc = gbkCharset.newEncoder();
		for (int i = 0; i < rawLen; i++) {
			final char ch = rawStr.charAt(i);
			if (ch == '%')
				buf.append("%%");
			else if (enc.canEncode(ch))
				buf.append(ch);
			else
				buf.append(String.format("%%%04x", (int)ch));
		}
		return buf.toString();
	}

	/**
	 * Reads left to right. "%%" yields '%'. A '%' with at least four chars after it parses those
	 * four as hex into one char, so "%0e3fx" gives U+0E3F then 'x'. A '%' too close to the end is
	 * copied as it is. Four non-hex chars throw NumberFormatException.
	 */
	public static String unescapeNonGbk(String escStr) {
		StringBuilder buf = new StringBuilder();
		final int escLen = escStr.length();
		int escIdx = 0;
		while (escIdx < escLen) {
			final char ch = escStr.charAt(escIdx++);
			if (ch == '%') {
				if (escIdx < escLen && escStr.charAt(escIdx) == '%') {
					buf.append('%');
					++escIdx;
				} else if (escIdx + 3 < escLen) {
					final int ich = Integer.valueOf(escStr.substring(escIdx, escIdx + 4), 16);
					buf.append((char)ich);
					escIdx += 4;
				} else {
					buf.append(ch);
				}
			} else {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * Normalizes name, then quotes each space-separated word and joins the words with ".*" in
	 * case-insensitive mode. "Foo Bar" gives (?i)\Qfoo\E.*\Qbar\E, which with find() matches any
	 * text holding "foo" and later "bar". A name made only of punctuation normalizes to "" and
	 * yields a pattern that matches everything.
	 */
	public static Pattern nameToRegexpI(String name) {
		name = normalizeVideoTitle(name);
		StringBuilder regexBuf = new StringBuilder("(?i)");
		int startPos = 0;
		while (true) {
			int spacePos = name.indexOf(' ', startPos);
			if (spacePos == -1)
				break;
			regexBuf.append(Pattern.quote(name.substring(startPos, spacePos)));
			regexBuf.append(".*");
			startPos = spacePos + 1;
		}
		regexBuf.append(Pattern.quote(name.substring(startPos)));
		return Pattern.compile(regexBuf.toString());
	}

	/**
	 * Collects keywords in two modes and reports whether a title hits any of them. Keywords and
	 * titles go through the same normalizeVideoTitle, so case and punctuation do not matter. The
	 * sets skip a keyword already present in normalized form, so adding "Foo!" after "foo" adds no
	 * second entry.
	 */
	public static class KeywordMatcher {
		private HashSet<String> orderedKws = new HashSet<>();
		private HashSet<String> unorderedKws = new HashSet<>();
		private ArrayList<Pattern> orderedPats = new ArrayList<>();

		/**
		 * Holds the words of one normalized keyword. match is true when each word occurs anywhere
		 * in the title as a substring, in any order and with no word boundaries, so "bar foo" hits
		 * "foobar x".
		 */
		private static class UnorderedPat {
			ArrayList<String> words;

			UnorderedPat(String normKw) {
				final String[] splitKw = normKw.split("\\s+");
				words = new ArrayList<>();
				for (final String word : splitKw)
					words.add(word);
			}

			boolean match(String normTitle) {
				for (final String word : words) {
					if (!normTitle.contains(word))
						return false;
				}
				return true;
			}
		}

		private ArrayList<UnorderedPat> unorderedPats = new ArrayList<>();

		public void addKeywordOrdered(String kw) {
			kw = normalizeVideoTitle(kw);
			if (!orderedKws.add(kw))
				return;
			orderedPats.add(nameToRegexpI(kw));
		}

		public void addKeywordUnordered(String kw) {
			kw = normalizeVideoTitle(kw);
			if (!unorderedKws.add(kw))
				return;
			unorderedPats.add(new UnorderedPat(kw));
		}

		/**
		 * Normalizes the title once, tries the ordered patterns with find() and then the word
		 * sets, and returns at the first hit. With no keywords added it returns false.
		 */
		public boolean matchTitle(String title) {
			title = normalizeVideoTitle(title);
			for (Pattern pat : orderedPats) {
				if (pat.matcher(title).find())
					return true;
			}
			for (UnorderedPat upat : unorderedPats) {
				if (upat.match(title))
					return true;
			}
			return false;
		}
	}

	/**
	 * A null pattern means no restriction. A URL passes when onlyUrlPat, if set, is found in it
	 * and excludeUrlPat, if set, is not. When both are found, exclusion wins.
	 */
	public static class URLFilter {
		private Pattern onlyUrlPat = null; 
		private Pattern excludeUrlPat = null; 

		public void setOnlyUrlPat(Pattern onlyUrlPat) {
			this.onlyUrlPat = onlyUrlPat;
		}

		public void setExcludeUrlPat(Pattern excludeUrlPat) {
			this.excludeUrlPat = excludeUrlPat;
		}

		public boolean filterUrl(String url) {
			if (onlyUrlPat != null && !onlyUrlPat.matcher(url).find())
				return false;
			if (excludeUrlPat != null && excludeUrlPat.matcher(url).find())
				return false;
			return true;
		}
	}

	/**
	 * Wraps str in single quotes and doubles each quote and each backslash, so it's\x becomes
	 * 'it''s\\x'.
	 */
	public static String makeSqlLiteral(String str) {
		final StringBuilder buf = new StringBuilder("'");
		for (int i = 0; i < str.length(); i++) {
			final char ch = str.charAt(i);
			if (ch == '\'')
				buf.append("''");
			else if (ch == '\\')
				buf.append("\\\\");
			else
				buf.append(ch);
		}
		buf.append("'");
		return buf.toString();
	}


	/**
	 * Builds a string from a mix of raw bytes and ready-made chars. Bytes wait in byteBuf until
	 * the decoder can turn a complete sequence into chars. Each added char first forces pending
	 * bytes to be decoded as finished input. Malformed or unmappable input throws a
	 * RuntimeException, unless permissive mode is on; then it is logged and the pending bytes are
	 * dropped.
	 */
	private static class DecodeBuffer {
		private ByteBuffer byteBuf = ByteBuffer.allocate(8);
		private CharsetDecoder dec;
		private CharBuffer charBuf = CharBuffer.allocate(16);
		private StringBuilder buf = new StringBuilder();
		private boolean isPermissive = false;

		public void setPermissive(boolean isPermissive) {
			this.isPermissive = isPermissive;
		}

		public DecodeBuffer(Charset charset) {
			dec = charset.newDecoder();
			dec.onMalformedInput(CodingErrorAction.REPORT);
			dec.onUnmappableCharacter(CodingErrorAction.REPORT);
		}

		/**
		 * Flushing first keeps the output in order: bytes added before this char are appended
		 * before it. A partial byte sequence cut short by a char is treated as complete input and
		 * fails decoding.
		 */
		public void addChar(char c) {
			flush(true);
			buf.append(c);
		}

		/**
		 * The decoder runs after each byte without end of input, so a partial multi-byte sequence
		 * stays in byteBuf. For UTF-8 bytes E4 B8 AD, one byte waits, then two, and the third
		 * yields the char.
		 */
		public void addByte(byte b) {
			byteBuf.put(b);
			flush(false);
		}

		/**
		 * Flips byteBuf for reading, decodes into the 16-char charBuf and appends the result to
		 * buf. It repeats while the decoder reports OVERFLOW, meaning charBuf filled up. At end of
		 * input the buffers and decoder are reset for the next run. Otherwise compact moves
		 * undecoded bytes to the front and leaves byteBuf ready for put.
		 */
		private void flush(boolean endOfBytes) {
			byteBuf.flip();
			CoderResult res;
			try {
				do {
					res = dec.decode(byteBuf, charBuf, endOfBytes);
					if (res.isError()) {
						if (isPermissive) {
							System.err.println("Decode error: " + res.toString());
							// drop the pending bytes so that compact() leaves the buffer empty
							byteBuf.position(byteBuf.limit());
						} else {
							throw new RuntimeException("Decode error: " + res.toString());
						}
					}
					charBuf.flip();
					buf.append(charBuf);
					charBuf.clear();
				} while (res == CoderResult.OVERFLOW);
			} finally {
				if (endOfBytes) {
					byteBuf.clear();
					dec.reset();
					charBuf.clear();
				} else
					byteBuf.compact();
			}
		}

		/**
		 * Ends the byte run before reading buf, so trailing bytes are decoded. A second call adds
		 * nothing new.
		 */
		@Override
		public String toString() {
			flush(true);
			return buf.toString();
		}
	}

	/**
	 * Each '%' must be followed by two hex digits, which become one byte for the decoder. Other
	 * chars pass through, and '+' is not turned into a space. A '%' with fewer than two chars left
	 * throws StringIndexOutOfBoundsException. Decode errors throw, because this buffer is not
	 * permissive.
	 */
	public static String urlUnescape(String rawStr, Charset charset) {
		final DecodeBuffer buf = new DecodeBuffer(charset);
		final int rawLen = rawStr.length();
		for (int i = 0; i < rawLen;) {
			final char rawCh = rawStr.charAt(i++);
			if (rawCh == '%') {
				final byte bch = (byte) Integer.parseInt(rawStr.substring(i, i + 2), 16);
				buf.addByte(bch);
				i += 2;
			} else {
				buf.addChar(rawCh);
			}
		}
		return buf.toString();
	}

	/**
	 * Handles "%uXXXX" as one UTF-16 unit and "%XX" as the char with that code, that is, bytes
	 * read as Latin-1. So "%u4e2d%41" gives U+4E2D then 'A'.
	 */
	public static String jsUnescapeNoCharset(String rawStr) {
		final StringBuilder buf = new StringBuilder();
		final int rawLen = rawStr.length();
		for (int i = 0; i < rawLen;) {
			final char rawCh = rawStr.charAt(i++);
			if (rawCh == '%') {
				if (Character.toLowerCase(rawStr.charAt(i)) == 'u') {
					char ch = (char) Integer.parseInt(rawStr.substring(i + 1, i + 5), 16);
					buf.append(ch);
					i += 5;
				} else {
					char ch = (char) Integer.parseInt(rawStr.substring(i, i + 2), 16);
					buf.append(ch);
					i += 2;
				}
			} else {
				buf.append(rawCh);
			}
		}
		return buf.toString();
	}

	/**
	 * Like jsUnescapeNoCharset, except that "%XX" bytes are decoded with charset, so consecutive
	 * byte escapes can form one multi-byte char. A "%uXXXX" escape or a literal char ends any
	 * pending byte run.
	 */
	public static String jsUnescape(String rawStr, Charset charset, boolean isPermissive) {
		final DecodeBuffer buf = new DecodeBuffer(charset);
		buf.setPermissive(isPermissive);
		final int rawLen = rawStr.length();
		for (int i = 0; i < rawLen;) {
			final char rawCh = rawStr.charAt(i++);
			if (rawCh == '%') {
				if (Character.toLowerCase(rawStr.charAt(i)) == 'u') {
					final char ch = (char) Integer.parseInt(rawStr.substring(i + 1, i + 5), 16);
					buf.addChar(ch);
					i += 5;
				} else {
					final byte bch = (byte) Integer.parseInt(rawStr.substring(i, i + 2), 16);
					buf.addByte(bch);
					i += 2;
				}
			} else {
				buf.addChar(rawCh);
			}
		}
		return buf.toString();
	}

	public static String jsUnescape(String rawStr, Charset charset) {
		return jsUnescape(rawStr, charset, false);
	}

	/**
	 * Counts the bytes of the GBK encoding: one per ASCII char and two per common CJK char, so
	 * "a中" gives 3. Chars GBK cannot map count as whatever replacement bytes getBytes substitutes.
	 */
	public static int getGbkLength(String str) {
		return str.getBytes(gbkCharset).length;
	}

	public static final String hexChars = "0123456789abcdef";
	public static final String hexCharsUpper = "0123456789ABCDEF";

	/**
	 * Writes two lower-case hex digits per byte, high nibble first. The mask after >>> strips sign
	 * extension, so byte -1 gives "ff".
	 */
	public static String toHexString(byte[] bytes) {
		final int strLen = bytes.length * 2;
		final StringBuilder buf = new StringBuilder(strLen);
		for (int i = 0; i < bytes.length; ++i) {
			byte val = bytes[i];
			buf.append(CommonUtil.hexChars.charAt((val >>> 4) & 0xf));
			buf.append(CommonUtil.hexChars.charAt(val & 0xf));
		}
		return buf.toString();
	}

	/**
	 * The greedy json group runs to the last ')', and an optional ';' and trailing whitespace may
	 * follow, so cb({"a":1}); yields {"a":1}.
	 */
	private static final Pattern callbackJsonPat = Pattern.compile("[_A-Za-z0-9]+\\((?<json>.*)\\);?\\s*");

	public static String getCallbackJson(String str) {
		final Matcher m = callbackJsonPat.matcher(str.trim());
		if (!m.matches())
			throw new RuntimeException("Invalid callback json: " + str);
		return m.group("json");
	}

	/**
	 * With no charset, non-ASCII chars become "%u" plus four lower-case hex digits, so "中" gives
	 * "%u4e2d".
	 */
	public static String chinaToUnicode(String str) {
		return escapeUrlPart(str, null);
	}

	/**
	 * Counts submitted ids and how many distinct ones there are. It tells the caller to stop after
	 * 500 requests, or once the distinct count falls below a threshold. uniqueFrac works out to
	 * 0.8 / ln 5, about 0.497.
	 */
	public static class RadioHelper {
		private final int maxRequestCount = 500;
		private final double missProb = 0.2;
		private final double uniqueFrac = (1 - missProb) / -Math.log(missProb);
		private int requestCount = 0;
		private HashSet<String> songIds = new HashSet<>();

		/**
		 * The threshold is n·u − 2·sqrt(n·u·(1−u)), with n requests and u = uniqueFrac. After 100
		 * requests it is about 49.7 − 2·5.0 ≈ 39.7, so fewer than 40 distinct ids means stop. At
		 * zero requests the threshold is 0, so the first call continues.
		 */
		public boolean shouldStop() {
			if (requestCount >= maxRequestCount)
				return true;

			final double thres = requestCount * uniqueFrac - 2 * Math.sqrt(requestCount * uniqueFrac * (1 - uniqueFrac));
			if (songIds.size() < thres)
				return true;

			return false;
		}

		/**
		 * Counts every call, duplicates included, and returns true only for a new id.
		 */
		public boolean submitResult(String songId) {
			requestCount++;
			return songIds.add(songId);
		}
	}

	public static List<Map<Integer, String>> getRegResult(String content, String regX) {
		// 参数content 待提取信息的字符串
		// 参数regx 正则表达式，若要以组的形式提取信息，就要用小括号的形式给出分组
		// 返回的List<Map<Integer, String>> 列表中的map
		// 按分组的id存储了分组对应的字符串
		if(content==null||content.equals("")) return null;  
		if(regX==null||regX.equals("")) return null;  

		// Holds one map per match, keyed by group numbers 1..n, with null for a group that did not
		// take part. A regex without groups yields an empty list, because a map is added only when
		// groupCount > 0.
		List<Map<Integer, String>> list = new ArrayList<Map<Integer, String>>();

		Pattern p = Pattern.compile(regX);  
		Matcher m = p.matcher(content);  
		while(m.find()){  
			Map<Integer, String> mp = new HashMap<Integer, String>();  
			int gc = m.groupCount();
			if(gc>0){
				for(int k=1;k<=gc;k++){
					mp.put(k, m.group(k));
				}
				list.add(mp);
			}
		}    
		return list;  
	}  

	/**
	 * Unlike the rest, this is an instance method. It formats the current time in the default time
	 * zone. An invalid pattern throws IllegalArgumentException.
	 */
	public String getDate(String format) {
		if(format==null||format.equals("")){format = "yyyy-MM-dd";}
		SimpleDateFormat sf = new SimpleDateFormat(format);
		String dateStr = sf.format(System.currentTimeMillis());
		return dateStr;
	}

	/**
	 * Filled by the static block below with the sorted union of every algorithm's extract
	 * versions, {4, 5, 6, 7, 9}. allExtractVersionsStr holds the same values joined as "4 5 6 7
	 * 9".
	 */
	public static TreeSet<Integer> allExtractVersions = new TreeSet<>();
	public static String allExtractVersionsStr;
	/**
	 * Assigned in a later static block as a GBK reader over System.in, shared by all prompts.
	 */
	public static final BufferedReader bufStdin;

	static {
		for (MatchAlg alg : MatchAlg.values()) {
			for (int ver : alg.getExtractVersions())
				allExtractVersions.add(ver);
		}

		// Joins with single spaces and no trailing space, the same format getExtractVersions
		// splits.
		StringBuilder buf = new StringBuilder();
		for (int ver : allExtractVersions) {
			if (buf.length() > 0) buf.append(' ');
			buf.append(ver);
		}

		allExtractVersionsStr = buf.toString();
	}

	/**
	 * Loops until the line equals yesStr exactly, which returns true, or is "n", which returns
	 * false. End of input also counts as no. Any other answer, including "Y", prints a hint and
	 * asks again.
	 */
	public static boolean askYesNo(String msg, String yesStr) throws IOException {
		while (true) {
			System.out.print(msg);
			System.out.print(" (" + yesStr + "/n) ");
			System.out.flush();
			final String line = bufStdin.readLine();
			if (yesStr.equals(line))
				return true;
			else if (line == null || line.equals("n"))
				return false;
			else
				System.out.println("Please answer " + yesStr + " or n.");
		}
	}

	public static boolean askYesNo(String msg) throws IOException { return askYesNo(msg, "y"); }

	/**
	 * Turns a no, or end of input, into a RuntimeException and wraps read errors the same way, so
	 * callers can abort without checked exceptions.
	 */
	public static void confirmYes(String msg) {
		try {
			if (!askYesNo(msg))
				throw new RuntimeException("Not confirmed: " + msg);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void confirmYesBeforeExit() {
		confirmYes("Enter y to exit");
	}

	static {
		try {
			// The charset is named by a string, so the constructor declares an encoding exception.
			// Rethrowing it unchecked here makes class loading fail with
			// ExceptionInInitializerError.
			bufStdin = new BufferedReader(new InputStreamReader(System.in, "GBK"));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Trims first, then requires both ends to match. The length check stops prefix and suffix from
	 * overlapping: "ab" with prefix "ab" and suffix "b" returns null instead of reaching an
	 * invalid substring. Returns "" when nothing lies between.
	 */
	public static String maybeExtractMiddleString(String str, String prefix, String suffix) {
		str = str.trim();
		final int prefixLen = prefix.length();
		final int suffixLen = suffix.length();
		final int rawLen = str.length();
		if (rawLen < prefixLen + suffixLen || !str.startsWith(prefix) || !str.endsWith(suffix))
			return null;
		return str.substring(prefixLen, rawLen - suffixLen);
	}

	public static String extractMiddleString(String str, String prefix, String suffix) {
		final String result = maybeExtractMiddleString(str, prefix, suffix);
		if (result == null)
			throw new RuntimeException("String does not have prefix " + prefix + " and suffix " + suffix + ": " + str);
		return result;
	}

	public static class BadUrlException extends RuntimeException {
		BadUrlException(String url, String msg) {
			super(url + ": " + msg);
		}
	}

	private static final Pattern urlPat;
	private static final HashMap<String, String> schemeHosts;

	public static class URLInfo {
		public String scheme;
		public String host;
		public String root;
	}

	/**
	 * A pseudo-scheme listed in schemeHosts has no real host, so its mapped host is used.
	 */
	public static URLInfo getUrlInfo(String url) {
		final Matcher m = urlPat.matcher(url);
		if (!m.matches())
			throw new BadUrlException(url, "not a url");
		final URLInfo info = new URLInfo();
		info.root = m.group("root");
		info.scheme = m.group("scheme");
		if (info.scheme != null)
			info.scheme = info.scheme.toLowerCase();
		info.host = m.group("host");
		final String schemeHost = schemeHosts.get(info.scheme);
		if (schemeHost != null)
			info.host = schemeHost;
		return info;
	}

	/**
	 * Requires a dot before the domain, so "x.b.com" is in "b.com" but "xb.com" is not. The
	 * comparison is case-sensitive.
	 */
	public static boolean hostInDomain(String host, String domain) {
		if (host.equals(domain) || host.endsWith("." + domain))
			return true;
		return false;
	}

	public static boolean hostInDomains(String host, String[] domains) {
		for (final String domain : domains) {
			if (hostInDomain(host, domain))
				return true;
		}
		return false;
	}

	static {
		// An optional double quote at each end is allowed and kept out of the groups. The last
		// scheme alternative accepts any word of 3 to 5 letters and digits, and .*? lets the rest
		// be anything.
		urlPat = Pattern.compile(
				"^\"?(?<root>(?:(?<scheme>(?i:https?|ftp|(?:hash|vid)-(?<hashSite>[-_A-Za-z0-9]+)|ed2k|fsp|ppfilm|ppstream|mms|sop|storm|stormbox|thunder|pps|pptv|[pqg]vod|bdhd|jjhd|xfplay|xigua-[-_A-Za-z0-9]+|band|mailto|magnet|app-(?<appPlatform>[-_A-Za-z0-9]+)|[A-Za-z0-9]{3,5}))://)?(?<host>[^ \t/:]+)(?::[0-9]+)?/?).*?\"?$");

		// Keys are lower case to match the scheme that getUrlInfo has lower-cased.
		schemeHosts = new HashMap<>();
		schemeHosts.put("ppstream", "www.pps.tv");
		schemeHosts.put("fsp", "funshion.com");
		schemeHosts.put("thunder", "xunlei.com");
		schemeHosts.put("ed2k", "emule.example.com");
		schemeHosts.put("qvod", "www.qvod.com");
		schemeHosts.put("pps", "www.pps.tv");
		schemeHosts.put("pptv", "v.pptv.com");
		schemeHosts.put("ppfilm", "www.pipi.cn");
		schemeHosts.put("bdhd", "player.baidu.com");
		schemeHosts.put("band", "player.baidu.com");
		schemeHosts.put("jjhd", "jjvod.com");
		schemeHosts.put("storm", "www.baofeng.com");
		schemeHosts.put("stormbox", "www.baofeng.com");
		schemeHosts.put("xfplay", "xfplay.com");
		schemeHosts.put("xigua-ftp", "xigua.com");
	}

	/**
	 * getHostDomainId returns dotted four-number hosts whole.
	 */
	private static Pattern ipAddrPat = Pattern.compile("^[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+$");

	/**
	 * Labels that do not identify a site on their own; getHostDomainId walks left past them.
	 */
	private static String[] nonSpecificDomainArr = new String[] {
		"com", "net", "org", "edu", "gov", "co", "example", "hash",
	};

	private static HashSet<String> nonSpecificDomains = new HashSet<>();
	static {
		for (String domain : nonSpecificDomainArr)
			nonSpecificDomains.add(domain);
	};

	/**
	 * Extra labels skipped only by the dedup variant, so a host under one of them keeps one more
	 * label.
	 */
	private static String[] nonSpecificDomainArrForDedup = new String[] {
		"sina", "qq", "baidu",
	};

	private static HashSet<String> nonSpecificDomainsForDedup = new HashSet<>(nonSpecificDomains);
	static {
		for (String domain : nonSpecificDomainArrForDedup)
			nonSpecificDomainsForDedup.add(domain);
	};

	/**
	 * Always keeps the last label, then moves left past labels found in nsDomains, stopping after
	 * it includes the first label not in the set. For "video.foo.com.cn", "com" is skipped and
	 * "foo" ends the walk, giving "foo.com.cn". If every earlier label is in the set, the whole
	 * host comes back, and a one-label host is returned as it is. Labels are lower-cased only for
	 * the lookup.
	 */
	private static String getHostDomainId(String host, HashSet<String> nsDomains) {
		Matcher m = ipAddrPat.matcher(host);
		if (m.matches())
			return host;

		final String[] parts = host.split("\\.");
		if (parts.length == 0)
			return host;

		int iFirst = parts.length - 1;
		while (iFirst > 0) {
			if (!nsDomains.contains(parts[--iFirst].toLowerCase()))
				break;
		}

		StringBuilder buf = new StringBuilder();
		for (int i = iFirst; i < parts.length; ++i) {
			if (i > iFirst)
				buf.append('.');
			buf.append(parts[i]);
		}

		return buf.toString();
	}

	public static String getHostDomainIdForSiteInfo(String host) {
		return getHostDomainId(host, nonSpecificDomains);
	}

	public static String getHostDomainIdForDedup(String host) {
		return getHostDomainId(host, nonSpecificDomainsForDedup);
	}

	/**
	 * '#', '%' and space are absent, so escapeUrlPart escapes them, except a '%' that already
	 * starts a valid escape.
	 */
	static private final String validUrlSpecialChars = "-_.!~*'();/?:@&=+$,";
	static private final String validHexChars = "0123456789ABCDEFabcdef";

	/**
	 * Walks the string one char at a time. Letters, digits and the listed special chars stay as
	 * they are, and a '%' followed by two hex digits is copied as an existing escape. With a null
	 * charset, codes below 128 become upper-case "%XX" (space gives "%20") and other chars become
	 * lower-case "%uxxxx". With a charset, each byte of the char's encoding becomes "%XX", so "中"
	 * in UTF-8 gives "%E4%B8%AD".
	 */
	public static String escapeUrlPart(String part, Charset charset) {
		StringBuilder buf = new StringBuilder();
		final int rawLen = part.length();
		int pos = 0;
		while (pos < rawLen) {
			char rawCh = part.charAt(pos);
			if (rawCh >= 'A' && rawCh <= 'Z' || rawCh >= 'a' && rawCh <= 'z' ||
					rawCh >= '0' && rawCh <= '9' ||
					validUrlSpecialChars.indexOf(rawCh) != -1 ) {
				buf.append(rawCh);
				++pos;
			} else if (
					rawCh == '%' && pos + 2 < rawLen &&
					validHexChars.indexOf(part.charAt(pos + 1)) != -1 &&
					validHexChars.indexOf(part.charAt(pos + 2)) != -1) {
				buf.append(part, pos, pos + 3);
				pos += 3;
			} else if (charset == null) {
				int val = rawCh;
				if (val < 128) {
					buf.append(String.format("%%%02X", val));
				} else {
					buf.append(String.format("%%u%04x", val));
				}
				++pos;
			} else {
				// Encodes a single UTF-16 unit. The masks turn each signed byte into two hex
				// digits, as in toHexString.
				final ByteBuffer encBuf = charset.encode(part.substring(pos, pos+1));
				while (encBuf.hasRemaining()) {
					final byte val = encBuf.get();
					buf.append('%');
					buf.append(hexCharsUpper.charAt((val >>> 4) & 0xf));
					buf.append(hexCharsUpper.charAt(val & 0xf));
				}
				++pos;
			}
		}
		return buf.toString();
	}

	public static String escapeUrl(String htmlUrl, Charset charset) {
		htmlUrl = htmlUrl.replaceAll("[\r\n]", ""); // remove line feeds
		if (!htmlUrl.startsWith("http"))
			return htmlUrl; // not real URL
		int hashPos = htmlUrl.indexOf('#');
		if (hashPos == -1) {
			return escapeUrlPart(htmlUrl, charset);
		} else {
			return escapeUrlPart(htmlUrl.substring(0, hashPos), charset) + "#" +
				escapeUrlPart(htmlUrl.substring(hashPos + 1), charset);
		}
	}

	/**
	 * Decodes the query with charset. For a repeated name, the later value overwrites the earlier
	 * one. A string that is not a valid URI, for example one with a raw space, throws
	 * URISyntaxException.
	 */
	public static HashMap<String, String> parseUrlParams(String url, Charset charset) throws URISyntaxException {
		URI u = new URI(url);
		HashMap<String, String> map = new HashMap<>();
		for (NameValuePair pair : URLEncodedUtils.parse(u, charset.name())) {
			map.put(pair.getName(), pair.getValue());
		}
		return map;
	}

	/**
	 * Keys are upper case because normalizeCharsetName upper-cases before the lookup.
	 */
	private static HashMap<String, String> charsetAliases = new HashMap<>();

	static {
		charsetAliases.put("NONE", "GBK");
		charsetAliases.put("GB3312", "GB2312");
		charsetAliases.put("BG2312", "GB2312");
		charsetAliases.put("GB-2312", "GB2312");
		charsetAliases.put("ZH-CN", "GBK");
		charsetAliases.put("ZH-TW", "Big5");
		charsetAliases.put("BIG5", "Big5");
		charsetAliases.put("“UTF-8”", "UTF-8");
	}

	private static final HashMap<String, LicPlat> licPlatStrMap = new HashMap<>();

	static {
		for (LicPlat licPlat : LicPlat.values())
			licPlatStrMap.put(licPlat.getStr(), licPlat);
	}

	/**
	 * Trims and upper-cases, applies the alias table, then maps any name starting with "GB2312",
	 * such as "GB2312;X", to "GB2312". Other names pass through for Charset.forName to judge.
	 */
	private static String normalizeCharsetName(String rawName) {
		rawName = rawName.trim().toUpperCase();
		String aliasedName = charsetAliases.get(rawName);
		if (aliasedName != null)
			return aliasedName;
		// Names with extra text after GB2312
		if (rawName.startsWith("GB2312"))
			return "GB2312";
		return rawName;
	}

	/**
	 * Null or blank names give defaultCharset. Unknown and malformed names are logged to stderr
	 * and also give defaultCharset.
	 */
	public static Charset getCharsetWithDefault(String rawName, Charset defaultCharset) {
		if (rawName == null || rawName.trim().isEmpty()) return defaultCharset;

		try {
			return Charset.forName(normalizeCharsetName(rawName));
		} catch (UnsupportedCharsetException ex) {
			System.err.println("Unknown charset: " + rawName);
			return defaultCharset;
		} catch (IllegalCharsetNameException ex) {
			System.err.println("Illegal charset name: " + rawName);
			return defaultCharset;
		}
	}

	/** Mark as done
	 * 
	 * @param outFname real output file
	 * @param linkFname result file name to be linked
	 * @throws IOException 
	 */
	public static void markDoneAndLink(File outFname, File linkFname) throws IOException {
		// Only the bare output name is stored in the link, and readLink resolves it against the
		// link's directory, which is why both files need the same parent. The ".done" marker is
		// created before the link is replaced, so a reader following the new link finds it.
		// ATOMIC_MOVE throws AtomicMoveNotSupportedException where the file system cannot do the
		// move atomically.
		final File outDir = outFname.getParentFile();
		if (!Objects.equals(linkFname.getParentFile(), outDir))
			throw new RuntimeException("outFname and linkFname must lie in the same directory");

		final String relOutName = outFname.getName();

		// Mark done by creating an empty ".done" file
		File doneFname = new File(outFname.getParentFile(), outFname.getName() + ".done");
		// createNewFile leaves an existing marker unchanged and reports this only through its
		// boolean result, which is ignored here.
		doneFname.createNewFile();

		// Write the link to a temporary file first
		File tmpLinkFname = new File(linkFname.getParentFile(), linkFname.getName() + ".tmp");

		PrintWriter linkOut = null;
		try {
			linkOut = new PrintWriter(tmpLinkFname, "UTF-8");
			linkOut.println(relOutName);
		} finally {
			if (linkOut != null) linkOut.close();
		}

		// link file to result by atomic rename
		Files.move(tmpLinkFname.toPath(), linkFname.toPath(), StandardCopyOption.ATOMIC_MOVE);
	}

	/**
	 * @param linkFname
	 * @return realFileName of linkFile
	 * @throws IOException
	 */
	public static File readLink(File linkFname) throws IOException {
		// Reads only the first line, as markDoneAndLink writes it.
		BufferedReader linkIn = null;
		try {
			linkIn = new BufferedReader(new InputStreamReader(new FileInputStream(linkFname), utf8Charset));
			String relFname = linkIn.readLine();
			return new File(linkFname.getParentFile(), relFname);
		} finally {
			if (linkIn != null) linkIn.close();
		}
	}

	public static byte[] getFileContents(File fname) throws IOException {
		FileInputStream in = null;
		byte[] buf = null;
		try {
			// Files over 100,000,000 bytes are refused before any allocation, which also keeps the
			// int cast in range. A single read must fill the array, or IOException is thrown. A
			// failure on close is printed, not thrown.
			final long len = fname.length();
			if (len > 100000000)
				throw new RuntimeException("File " + fname.toString() + " is absurdly long: " + len);
			buf = new byte[(int) len];
			in = new FileInputStream(fname);
			long result = in.read(buf);
			if (result != len)
				throw new IOException(
						String.format("Failed to read %d bytes from file %s: result=%d", len, fname, result));
		} finally {
			if (in != null) try { in.close(); } catch (IOException ex) { ex.printStackTrace(); }
		}
		return buf;
	}

	/**
	 * Creates or truncates fname and writes data in one call. Close errors are printed rather than
	 * thrown.
	 */
	public static void putFileContents(File fname, byte[] data) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fname);
			out.write(data);
		} finally {
			if (out != null) try { out.close(); } catch (IOException ex) { ex.printStackTrace(); }
		}
	}

	/**
	 * Decodes in 16384-char chunks. An unknown charset name throws UnsupportedEncodingException.
	 */
	public static String getFileContentsString(File fname, String charset) throws IOException {
		InputStreamReader reader = null;
		StringBuilder buf = new StringBuilder();
		char[] tmpBuf = new char[16384];
		try {
			reader = new InputStreamReader(new FileInputStream(fname), charset);
			int len;
			while ((len = reader.read(tmpBuf)) != -1) {
				buf.append(tmpBuf, 0, len);
			}
		} finally {
			if (reader != null)
				reader.close();
		}
		return buf.toString();
	}


	/**
	 * Creates or truncates fname. The writer may buffer, so the close in finally is what pushes
	 * the encoded data out.
	 */
	public static void putFileContentsString(File fname, String charset, String data) throws IOException {
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(fname), charset);
			writer.append(data);
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * Class.getResourceAsStream resolves name relative to klass's package unless it starts with
	 * '/'. Read errors become RuntimeException, and close errors are printed.
	 */
	public static <T> String getResourceAsString(Class<T> klass, String name, String charsetName) {
		InputStreamReader reader = null;
		final StringBuilder strBuf = new StringBuilder();
		try {
			reader = new InputStreamReader(klass.getResourceAsStream(name), charsetName);
			final char[] buf = new char[16384];
			while (true) {
				final int len = reader.read(buf);
				if (len == -1) break;
				strBuf.append(buf, 0, len);
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			if (reader != null)
				try { reader.close(); } catch (Throwable ex) { ex.printStackTrace(); }
		}
		return strBuf.toString();
	}

	public static class UnexpectedHttpResponseException extends RuntimeException {
		public UnexpectedHttpResponseException(String msg, HttpRequest req, HttpResponse resp) {
			super(msg + " for request " + req + ": " + resp.toString());
		}
	}

	public static void cleanupHttpRequest(HttpRequest request, HttpResponse response) {
		// Release the connection: abort the request if possible, otherwise consume the entity
		try {
			// With a null request, response or entity there is nothing to release. Every Throwable
			// is printed and swallowed, so this can be called from a finally block.
			if (request == null || response == null)
				return;

			final HttpEntity entity = response.getEntity();
			if (entity == null)
				return;

			boolean aborted = false;
			// Only an HttpUriRequest can be aborted. If abort throws, or the request is of another
			// type, the entity is consumed instead.
			if (request instanceof HttpUriRequest) {
				try {
					((HttpUriRequest)request).abort();
					aborted = true;
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
			if (!aborted) {
				EntityUtils.consumeQuietly(entity);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public static final String[] nbaTeamNames = new String[] {
		"凯尔特人",	// Boston Celtics
		"篮网", // Brooklyn Nets
		"尼克斯",	// New York Knicks
		"76人",	// Philadelphia 76Ers
		"猛龙",	// Toronto Raptors
		"公牛",	// Chicago Bulls
		"骑士",	// Cleveland Cavaliers
		"活塞",	// Detroit Pistons
		"步行者", // Indiana Pacers
		"雄鹿",	// Milwaukee Bucks
		"老鹰",	// Atlanta Hawks
		"黄蜂",	// Charlotte Hornets
		"魔术",	// Orlando Magic
		"奇才",	// Washington Wizards
		"热火",	// Miami Heat
		"勇士",	// Golden State Warriors
		"快船",	// Los Angeles Clippers
		"湖人",	// Los Angeles Lakers
		"太阳",	// Phoenix Suns
		"国王",	// Sacramento Kings
		"掘金",	// Denver Nuggets
		"森林狼", // Minnesota Timberwolves
		"雷霆",	// Oklahoma City Thunder
		"开拓者",	// Portland Trail Blazers
		"爵士",	// Utah Jazz
		"小牛",	// Dallas Mavericks
		"火箭",	// Houston Rockets
		"鹈鹕",	// New Orleans Pelicans
		"灰熊",	// Memphis Grizzlies
		"马刺",	// San Antonio Spurs
	};

	/**
	 * Counts how many distinct names occur, not how often: a string holding two different names
	 * counts 2, while one name repeated counts 1.
	 */
	public static int getNbaTeamNameCount(String str) {
		int count = 0;
		for (String teamName : nbaTeamNames) {
			if (str.contains(teamName))
				++count;
		}
		return count;
	}
}

/*
 * Builds sort keys from text by mapping each Chinese character to a lowercase pinyin initial and
 * keeping other characters. getSortKey calls getInitial once per character. getInitial encodes the
 * character as GB2312, reads the bytes back through ISO8859-1 to get their raw values, and turns
 * the two bytes into an area-and-position code. Codes in the first range are found by interval
 * search over boundaries and initials, codes in the second index into a fixed lookup string, and
 * anything else is decoded back to a single character.
 */
package cn.brivovia.gamemanager.lib.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 拼音工具类
 */
public class PinyinUtil {
	/**
	 * Twenty-four ascending codes; each consecutive pair forms a half-open range [boundaries[i],
	 * boundaries[i+1]) whose letter is initials[i], so the last value only closes the final range.
	 */
	private static final int[] boundaries = new int[] { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Twenty-three letters, one per range in boundaries; there is no entry for i, u or v.
	 */
	private static final String[] initials = new String[] { "a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m",
			"n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z" };

	/**
	 * The \s* branch matches runs of any whitespace, tabs and line breaks included, and they are
	 * replaced with nothing; null gives an empty string rather than throwing.
	 */
	public static String removeWhitespace(String src) {
		String regEx = "\\s*|\t|\r|\n";
		Pattern p = Pattern.compile(regEx);
		return src != null ? p.matcher(src).replaceAll("") : "";
	}

	/**
	 * 将字符串转换为拼音首字母（大写），首字符不是字母时加前缀#
	 * 
	 * @param str
	 *            要转换的字符串
	 * @return 拼音首字母（大写）
	 */
	public static String getSortKey(String str) {
		String result = "";
		if (str == null || str.trim().length() == 0) {
			return result;
		}
		// Whitespace characters add nothing, because getInitial returns an empty string for them,
		// so "a b" becomes "ab".
		for (int i = 0; i < str.length(); i++) {
			String initial = str.substring(i, i + 1);
			result += getInitial(initial);
		}
		// The letter test looks at the first produced character; "1x" yields "1x", which becomes
		// "#1X".
		result = Character.isLetter(result.charAt(0)) ? result : ("#" + result);
		return result.toUpperCase();
	}

	/**
	 * 取汉字的首字母
	 * 
	 * @param str
	 *            : 单个字符（按GB2312编码查找）
	 * @return 拼音首字母（小写），无法识别时返回该字符
	 */
	public static String getInitial(String str) {
		if (str == null || str.trim().length() == 0) {
			return "";
		}
		String result = convertCharset(str, "GB2312", "ISO8859-1");
		if (result.length() > 1) {
			// Each char of the ISO8859-1 string equals one raw byte, so subtracting 160 gives area
			// and position; bytes 176 and 161 give area 16, position 1, code 1601.
			int h = result.charAt(0);
			int l = result.charAt(1);
			int area = h - 160, position = l - 160;
			int code = area * 100 + position;
			// The code % 100 < 95 test rejects positions 95 and up. Code 1601 stops the loop at i
			// = 0, since 1601 is at least 1601 and below 1637, and returns initials[0], "a".
			if (code > 1600 && code < 5590 && code % 100 < 95) {
				// 一级汉字按拼音排列，按区间查找首字母
				for (int i = 0; i < 23; i++) {
					if (code >= boundaries[i] && code < boundaries[i + 1]) {
						return initials[i];
					}
				}
				return result;
			}
			// Code 5590 itself matches neither range and falls to the else branch.
			if (code > 5590 && code < 8795 && code % 100 < 95) {
				// 二级汉字查表
				area -= 56;
				// After the shift, rows start at area 56 with 94 positions each, so code 5601
				// gives idx 0 and 5701 gives idx 94; an idx outside 0 to 3007 leaves result as the
				// two-character byte string.
				int idx = area * 94 + position - 1;
				if (idx >= 0 && idx <= 3007) {
					result = "cjwgnspgcgne[z[btzzzdxzkzgt[jnnjqmbsgzsczjszz[pgkbzgz[zwjkgkljzwkpjqhz[w[dzlsgmrzpzwwcckznkzzgttnjjnzkkzztcjnmczlqlzpzqfqrpzslwbtgkjfzxjwzltbncxjjjjtxdttsqzzcdxxhgck[phffss[zbgxlppbzll[hlxs[zm[jhsojnghdzqzklgjhsgqzhxqgkezzwzscscjxzezxadzpmdssmzjzqjzzc[j[wqjbzzpxgznzcpwhkxhqkmwfbpbzdtjzzkqhzlzgxfptzjzzzpszlfchmqshgmxxsxj[[dcsbbqbefsjzhxwgzkpzlqbgldlcctnmazddkssngzcsgxlzzazbnptsdkdzlhgzmzlcxpz[jndqjwxqxfzzfjlejpzrxccqwqqsbnkzmgplbmjrqcflnzmzqmsqzrbcjthztqfrxqhxmjjcjlxqgjmshzkbswzemzltxfszdswlzcjqxsjnqbsctzhbftdczzdjwzghqfrxwckqkxebptlpxjzsrmebwhjlbjslzzsmdxlclqkxlhxjrzjmfqhxhwzwsbhtrxxglhqhfnm[zkldzxzpzlgg[mtcfpajjzzljtzanjgbjplqgdzzqzaxbkzsecjsznslzzhsxlzcghpxzhznztdsbcjkdlzazfmzdlebbgqzzkxgldndnzskjshdlzxbcghxzpkdjmmzngmmclgwzszxzjfznmlzzthcszdbdllscddnlkjzkjszcjlkwhqasdknhcsganhdaashtcplcpqzbsdmpjlpzjoqlcdhjjzsprchn[nnlhlzzqzhwzptczgwwmzffjqqqqzxaclbhkdjxdgmmzdjxzllszgxgkjrzwzwzclzmssjzldbzd[fcxzhlxchzzjq[[qagmnzxpfrkssbjlzxzszglnscmhzwwmnzjjlxxhchsz[[ttxrzczxbzhcsmxjsznpwgpxxtazbgajcxlz[dccwzocwkccsbnhcpdzznfczztzckxkzbsqkkztqqxfcwchczkelzqbsqzjqcclmthszwhmktlkjlzcxwheqqhtqh[pq[qscfzmndmgbwhwlgsllzsdlmlxpthmjhwljzzhzjxhtxjlhxrswlwzjcbxmhzqxsdzpmgfcsglsxzmjshxpjxwmzqksmzplrthbxftpmhzxlchlhlzzlxgsssstclsldclrpbhzhxzzfhb[gdmzcnqqwlqhjj[zwjzzejjdhpblqxtqkwhlchqxagtlxljxmsl[htzkzjecxjcjnmfbz[sfzwzbjzgnzsdzsqzrsljpclpwxsdwejbjcbcnaztwgmpapclzqpclzxsbnmsggfnzjjbzsfzzndxhplqkzczwalsbccjx[zzgwkzpsgxfzfcdkhjgxdlqfsgdslqwzkxtmhsbgzmjzrglzjbpmlmsxlzjqqhzzjczzdjwbmzklddpmjegxzhzlxhlqzqhkzcwcjmzzxnatjhzccxzpcqlbzwwztwbqcmlpmzrjcccxfpznzzljplxxzztzlgdldcklzrzzgqtgjhhgjljaxfgfjzslcfdqzlclgjdjcsnzlljpjqdcclcjxmzzftsxgcgsbrzxjqqctzhgzqtjqqlzxjzlzlbczamcstzlpdjbzregklzzzhlzszqlznwczcllwjqjjjkdgjzolbbzppglghtgzxzghzmzcnqszczhbhgxkamtxzxnbskzzzgjzlqjdfcjxdzgjqjjpmgwgjjjpkqsbgbmmcjssclpqpdxcdzzkz[cjddzzgzwrhjrtgznzqldkljszzgzqzjgdzkshpzmtlcpwnjafzzdjcnmwesczglbtzcgmssllzxqsxsbsjsbbsgghfjlzpmzjnlzzwdqshzxtzzwhmzzhzwdbxbtlmszzzfsxjc[dxxlhjhf[sxzqhfzmzcztqcxzxrttdjhnnzzqqmnqdmmg[zdxmjgdhcdzzbffallztdltfxmxqzdngwqdbdczjdxbzgsqqddjcmbkzffxmkdmdszzszcmljdsznsbrskmkmpcklgdbqtfzswtfgglzplljzhgj[gzpzltcsmcnbtjbqfkthbzzgkpbbzmtdssxtbnpdklezcjnzddzkzddhqhsdzsctarlltkzlgecllkjlqjaqnbdkkghpjtzqksecshalqfmmgjnlzjbbtmlzzxdcjpldlpcqdhzzcbzsczbzmsljflkrzjsnfrgjhxpdhzjzbzgdlqcsezgxlblgzxtwmabchecmwzjzzlljjzhlg[djlslzgkdzpzxjzzzlwcxszfgwzzdlzhcljscmbjhblzzlzcblzdpdqzsxqzbztdkzxjz[cnrjmpdjgklcljbctbjddbblblczqrppxjcjlzcshltoljnmdddlngkaqhqhjgzkheznmshrp[qqjchgmfprxhjgdzchghlzrzqlczqjnzsqtkqjzmszswlcfqqqxzfggzptqwlmcrnfkkfszzlqbmqammmzxctpshcptxxzzsmphpshmclmldqfzqxszzzdzjzzhqpdszglstjbckbxzqzjsgpsxqzqzrqtbdkzxzkhhgflbcsmdldgdzdblzzzcxnncszbzbfglzzxswmsccmqnjqsbdqsjtxxmbltxzclzshzcxrqjgjzlxzfjphzmzqqzdfqjjlzznzjcdgzzgctxmzzsctlkphtxhtlbjxjlxscdqxcbbtjfqzfsltjbtkqbxxjjljchczdbzjdczjdcprnpqcjpfczlclzxzdmxmphjsgzgszzqlzlwtjpfszasmcjbtzkzcwmztcsjjljcqlwzmalbxzfbpnlsfhtgjwejjxxglljstgshjqlzfkcgnnnszfdeqfhbsaqtgzlbxmmzgszldzdqmjjrgbjtkgdhgkblqkbdmbzlxwcxzttzbkmrtjzxqjbhlmhmjjzmqasldczxzqdlqcafzwzxqhz"
								.substring(idx, idx + 1);
				}
			} else {
				// Codes outside both ranges are re-encoded to the original text, and only its
				// first character is kept.
				result = convertCharset(result, "ISO8859-1", "GB2312").substring(0, 1);
			}
		}
		return result;
	}

	/**
	 * 字符串编码转换，失败时返回原字符串
	 * 
	 * @param str
	 *            要转换的字符串
	 * @param fromCharset
	 *            源字符集
	 * @param toCharset
	 *            目标字符集
	 * @return 转换后的字符串
	 */
	private static String convertCharset(String str, String fromCharset, String toCharset) {
		try {
			str = new String(str.getBytes(fromCharset), toCharset);
		} catch (UnsupportedEncodingException e) {

			// An encoding name the platform does not support leaves str unchanged.
			e.printStackTrace();
		}
		return str;
	}
}

package com.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into pinyin without tone marks, e.g. a city name "北京" into "beijing" for
 * the cloud's city PM2.5 lookup.
 */
public class PinyinTool {

	public enum Type {
		LOWERCASE
	}

	/**
	 * Each Chinese character becomes its (first) pinyin reading, the readings joined with
	 * separator; other characters are kept as they are.
	 */
	public String toPinYin(String text, String separator, Type type)
			throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		boolean lastPinyin = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (readings != null && readings.length > 0) {
				if (lastPinyin) {
					sb.append(separator);
				}
				sb.append(readings[0]);
				lastPinyin = true;
			} else {
				sb.append(c);
				lastPinyin = false;
			}
		}
		return sb.toString();
	}
}

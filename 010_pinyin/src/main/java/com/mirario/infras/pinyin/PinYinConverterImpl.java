/*
 * Converts text to pinyin one character at a time. It keeps ASCII and characters that have no
 * reading, and passes characters with several readings to a strategy: the simple one for text, the
 * name one for names. Both setters must be called before conversion.
 */
package com.mirario.infras.pinyin;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.apache.commons.lang3.StringUtils;

public class PinYinConverterImpl implements PinYinConverter {

    private SimplePinYinPronStrategy simplePinYinPronStrategy;

    private ChineseNamePronStrategy chineseNamePronStrategy;

    @Override
    public String convert(String text) {
        return convert(text, simplePinYinPronStrategy);
    }

    @Override
    public String convertChineseName(String name) {
        return convert(name, chineseNamePronStrategy);
    }

    private String convert(String text, PinYinPronStrategy pinYinPronStrategy) {
        // Null or blank input is returned unchanged.
        if (StringUtils.isBlank(text)) {
            return text;
        }

        char[] chars = text.toCharArray();
        StringBuilder result = new StringBuilder(chars.length);

        for (int i = 0; i < chars.length; i++) {
            char achar = chars[i];

            String acharString = String.valueOf(achar);
            // Printable ASCII, including spaces and digits, is copied as is.
            if (StringUtils.isAsciiPrintable(acharString)) {
                result.append(achar);
                continue;
            }

            String[] pinyinArray = PinyinHelper.convertToPinyinArray(achar, PinyinFormat.WITHOUT_TONE);
            String pinyin = null;
            if (pinyinArray.length == 0) {
                pinyin = acharString;
            } else if (pinyinArray.length == 1) {
                pinyin = pinyinArray[0];
            } else {
                pinyin = pinYinPronStrategy.decide(pinyinArray, chars, i);
            }

            // A reading equal to the character means nothing was converted, so the character is
            // kept with no separator.
            if (pinyin.equals(acharString)) {
                result.append(achar);
            } else {
                // Each syllable is capitalized and preceded by a space unless it starts the text.
                // For example, characters read x and y give "X Y", and a leading "a" gives "a X
                // Y".
                if (i > 0) {
                    result.append(' ');
                }
                result.append(StringUtils.capitalize(pinyin));
            }
        }

        return result.toString();
    }

    public void setSimplePinYinPronStrategy(SimplePinYinPronStrategy simplePinYinPronStrategy) {
        this.simplePinYinPronStrategy = simplePinYinPronStrategy;
    }

    public void setChineseNamePronStrategy(ChineseNamePronStrategy chineseNamePronStrategy) {
        this.chineseNamePronStrategy = chineseNamePronStrategy;
    }
}

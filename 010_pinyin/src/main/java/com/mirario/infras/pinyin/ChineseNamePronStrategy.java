/*
 * Picks one reading for a character with several, using name tables read from two classpath files.
 * decide tries the character alone, then its pair with the next character, then its pair with the
 * previous one, and otherwise falls back to the first reading. doLoad must run before decide,
 * because the table starts null.
 */
package com.mirario.infras.pinyin;

import com.mirario.infras.lang.io.ClasspathResourceUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

public class ChineseNamePronStrategy implements PinYinPronStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChineseNamePronStrategy.class);

    /**
     * Each key is one character or a two-character pair. A pair's value holds one reading per
     * character, separated by a space.
     */
    private Map<String, String> chineseName;

    @Override
    public String decide(String[] pinyinArray, char[] chars, int index) {
        String currChar = String.valueOf(chars[index]);
        String pinyin = chineseName.get(currChar);
        if (StringUtils.isNotBlank(pinyin)) {
            return pinyin;
        }

        // This checks the pair with the following character, whose first reading belongs to the
        // current one. For example, chars A,B with entry AB=x y give x at index 0.
        if (index < chars.length - 1) {
            String nextChar = String.valueOf(chars[index + 1]);
            String fuXing = currChar + nextChar;
            pinyin = chineseName.get(fuXing);
            if (StringUtils.isNotBlank(pinyin)) {
                return pinyin.split(" ")[0];
            }
        }

        // The same entry AB=x y gives y at index 1, taken from the pair's second reading.
        if (index > 0) {
            String prevChar = String.valueOf(chars[index - 1]);
            String fuXing = prevChar + currChar;
            pinyin = chineseName.get(fuXing);
            if (StringUtils.isNotBlank(pinyin)) {
                return pinyin.split(" ")[1];
            }
        }

        return pinyinArray[0];
    }

    public void doLoad() throws Exception {
        chineseName = load();
    }

    private Map<String, String> load() throws IOException {
        Map<String, String> result = new ConcurrentHashMap<>();
        result.putAll(load("pinyin/chinese_name.properties"));
        // This file is read second, so its entries replace base entries with the same key.
        result.putAll(load("pinyin/chinese_name_override.properties"));
        return result;
    }

    private Map<String, String> load(String resourcePath) throws IOException {
        Resource resource = ClasspathResourceUtils.getResource(resourcePath);
        InputStreamReader reader = null;
        try {
            // The name tables are UTF-8 files, whatever the platform charset.
            reader = new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8);
            LOGGER.info("Load {}.", resourcePath);
        } catch (FileNotFoundException e) {
            LOGGER.trace("Could not find {}. {}", resourcePath, ExceptionUtils.getStackTrace(e));
            // A missing file gives an empty table so the other file still loads. Other IO errors
            // propagate.
            return Collections.emptyMap();
        }

        Map<String, String> result = new HashMap<>();
        try (BufferedReader br = new BufferedReader(reader)) {
            String line = null;
            while ((line = br.readLine()) != null) {
                // Only the ends of the line are trimmed, so spaces around = stay in the key and
                // value. Blank lines and lines that do not split into exactly two parts are
                // skipped.
                String[] tokens = line.trim().split("=");
                if (tokens.length != 2) {
                    continue;
                }
                result.put(tokens[0], tokens[1]);
            }
        }

        return result;
    }
}

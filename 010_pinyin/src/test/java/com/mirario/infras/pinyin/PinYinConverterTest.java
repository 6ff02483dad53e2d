/*
 * Tests PinYinConverter from its auto-configuration: general text and Chinese names are converted
 * to capitalized, space-separated syllables.
 */
package com.mirario.infras.pinyin;

import static org.assertj.core.api.Assertions.assertThat;

import com.mirario.infras.pinyin.autoconfigure.PinYinAutoConfiguration;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class PinYinConverterTest {

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(PinYinAutoConfiguration.class));

    @Test
    void convertsTextAndNames() {
        runner.run(context -> {
            PinYinConverter converter = context.getBean(PinYinConverter.class);

            // Letters pass through unchanged and each Chinese character becomes its own
            // capitalized syllable.
            assertThat(converter.convert("A张三")).isEqualTo("A Zhang San");
            // Whitespace-only input comes back unchanged.
            assertThat(converter.convert(" ")).isEqualTo(" ");
            // the name table decides a surname's reading, the plain strategy takes the first one
            assertThat(converter.convert("曾")).isEqualTo("Ceng");
            // Read as a surname the first character gives Zeng, where plain conversion gave Ceng.
            assertThat(converter.convertChineseName("曾巩")).isEqualTo("Zeng Gong");
            // The surname reading of the first character gives Shan.
            assertThat(converter.convertChineseName("单雄信")).isEqualTo("Shan Xiong Xin");
            // a two-character surname gives each character its own syllable
            assertThat(converter.convertChineseName("尉迟恭")).isEqualTo("Yu Chi Gong");
        });
    }
}

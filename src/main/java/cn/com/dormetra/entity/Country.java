package cn.com.dormetra.entity;

import cn.com.dormetra.pinyin.PinyinUtils;

/**
 * One row of the country picker: the country's name and its calling code (e.g. "中国", "86").
 */
public class Country {
    private final String country;
    private final String countryCode;

    public Country(String country, String countryCode) {
        this.country = country;
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * The letter the alphabet bar files the country under: the first letter of its pinyin, or
     * "#" when the name starts with no letter.
     */
    public String getSortLetter() {
        // A null name is read as empty and files under "#".
        String initials = PinyinUtils.getInitials(country == null ? "" : country);
        char c = initials.length() > 0 ? initials.charAt(0) : '#';
        // Only capital A to Z count; any other first character, lowercase included, gives "#".
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}

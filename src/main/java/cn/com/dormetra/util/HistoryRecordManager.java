package cn.com.dormetra.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.record.AdvisoryHistoryRecord;
import com.telvilix.mhsdk.record.ConfHistoryRecord;
import com.telvilix.mhsdk.record.LawHelpHistoryRecord;
import com.telvilix.mhsdk.util.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the record server's answers for the legal advice and legal aid detail screens, and
 * formats their times and phone numbers for display. An answer carries its record under "data";
 * one that can't be read gives null.
 */
public class HistoryRecordManager {

    @Nullable
    public static AdvisoryHistoryRecord.AdvisoryHistoryBean parseAdvisoryBean(@Nullable JsonObject response) {
        return GsonUtil.fromJsonElement(data(response), AdvisoryHistoryRecord.AdvisoryHistoryBean.class);
    }

    @Nullable
    public static LawHelpHistoryRecord.LawAidInfos parseLawAidInfos(@Nullable JsonObject response) {
        return GsonUtil.fromJsonElement(data(response), LawHelpHistoryRecord.LawAidInfos.class);
    }

    @Nullable
    public static ConfHistoryRecord parseConfHistoryRecord(@Nullable JsonObject response) {
        return GsonUtil.fromJsonElement(data(response), ConfHistoryRecord.class);
    }

    /**
     * A time in milliseconds since 1970 becomes "yyyy-MM-dd HH:mm"; any other text is shown as it
     * is.
     */
    public static String formatTime(String time) {
        // Only ten or more digits count as milliseconds; shorter numbers come back unchanged. More
        // digits than a long can hold make parseLong throw NumberFormatException.
        if (time != null && time.matches("\\d{10,}")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(time)));
        }
        return time;
    }

    /**
     * The number without the "00"/"+" and the user's own country code in front: "008613800000000"
     * shows as "13800000000".
     */
    public static String formatPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        // Trimmed first, so leading spaces don't hide the "+" or "00".
        String number = phone.trim();
        if (number.startsWith("+")) {
            number = number.substring(1);
        } else if (number.startsWith("00")) {
            number = number.substring(2);
        } else {
            // Without "+" or "00" the trimmed number is kept whole, even when it begins with the
            // country code: "8613800000000" is not shortened.
            return number;
        }
        String countryCode = MHSDKPreference.getInstance().getCountryCode("86", false);
        // The country code is matched as a plain prefix, so "+8613800000000" becomes "13800000000"
        // while another country's number keeps its code.
        return number.startsWith(countryCode) ? number.substring(countryCode.length()) : number;
    }

    @Nullable
    private static JsonElement data(@Nullable JsonObject response) {
        if (response == null) {
            return null;
        }
        // An answer without "data" is read as the record itself, so both wrapped and bare records
        // parse.
        return response.has("data") ? response.get("data") : response;
    }
}

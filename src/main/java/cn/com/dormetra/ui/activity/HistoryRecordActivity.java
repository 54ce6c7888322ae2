package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.HistoryRecordManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;
import com.telvilix.mhsdk.newtork.http.HttpJsonObjectCallback;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的历史记录: the user's legal-service records as the record server lists them, newest first.
 * A legal-advice record opens AdvisoryDetatilActivity and a legal-aid record LawHelpDetailActivity,
 * each with the record's number ("opNumber"), where the lawyer can be called back.
 */
public class HistoryRecordActivity extends BaseActivity {

    /**
     * Lists the records of a user: {"data": [{"opNumber", "type": "advisory" or "lawaid", "time",
     * "content"}]}.
     */
    static class RequestRecordList extends RequestByJson {
        /**
         * Sent as the JSON field "userId".
         */
        @SerializedName("userId")
        private final String userId;

        RequestRecordList(String userId, ICallback callback) {
            super(callback);
            this.userId = userId;
        }

        @Override
        public String getName() {
            return "lawrecord.list";
        }

        @Override
        public String getUrlPath() {
            return "/lawrecord/list";
        }
    }

    /**
     * One element of "data"; parseRecords sets every field, "" when absent, so none is null.
     */
    static class Record {
        String opNumber;
        String type;
        String time;
        String content;

        /**
         * Any other type, the empty one included, counts as legal advice.
         */
        boolean isLawAid() {
            return "lawaid".equals(type);
        }
    }

    private final List<Record> records = new ArrayList<Record>();
    private RecordAdapter adapter;

    @Override
    public int getResID() {
        return R.layout.activity_history_record;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.history_record_title);
        }
        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setEmptyView(findViewById(R.id.tv_empty_view));
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index records, the same list the adapter shows.
                Record record = records.get(position);
                Intent intent = new Intent(HistoryRecordActivity.this,
                        record.isLawAid() ? LawHelpDetailActivity.class : AdvisoryDetatilActivity.class);
                intent.putExtra("opNumber", record.opNumber);
                startActivity(intent);
            }
        });
        loadRecords();
    }

    private void loadRecords() {
        // The user's own id is the only parameter; the whole list comes in one request.
        MHRequestExecutor.execute(new RequestRecordList(ContactUtil.getMyIdString(), new HttpJsonObjectCallback(false) {
            @Override
            protected void onSuccess(@Nullable JsonObject response) {
                super.onSuccess(response);
                // Parsed on the callback's thread; only the swap happens on the main thread, where
                // the adapter reads the list.
                final List<Record> loaded = parseRecords(response);
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // Replaced, not appended, so a reload doesn't duplicate rows.
                        records.clear();
                        records.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            protected void onFailure(int errorCode, @Nullable JsonObject response) {
                // On failure the list keeps what it showed, empty on the first load.
                super.onFailure(errorCode, response);
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        WidgetUtil.showToast("获取历史记录失败");
                    }
                });
            }
        }));
    }

    /**
     * A null response or no "data" array gives an empty list. Elements that aren't objects are
     * skipped, and so are records without an opNumber, which the detail screens need; missing
     * fields become "". E.g. [{"opNumber":"A1"}, 3, {"type":"lawaid"}] yields one advice record.
     */
    static List<Record> parseRecords(@Nullable JsonObject response) {
        List<Record> list = new ArrayList<Record>();
        JsonArray data = GsonUtil.getJsonArray(response, "data");
        if (data == null) {
            return list;
        }
        for (JsonElement element : data) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject object = element.getAsJsonObject();
            Record record = new Record();
            record.opNumber = GsonUtil.getString(object, "opNumber", "");
            record.type = GsonUtil.getString(object, "type", "");
            record.time = GsonUtil.getString(object, "time", "");
            record.content = GsonUtil.getString(object, "content", "");
            if (record.opNumber.length() > 0) {
                list.add(record);
            }
        }
        return list;
    }

    private class RecordAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; every text is set again on each bind.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(HistoryRecordActivity.this).inflate(R.layout.list_item_history_record, parent, false);
            // The type label follows isLawAid: "法律援助" for lawaid, "法律咨询" for everything else.
            Record record = records.get(position);
            ((TextView) view.findViewById(R.id.tv_record_type)).setText(record.isLawAid() ? "法律援助" : "法律咨询");
            ((TextView) view.findViewById(R.id.tv_record_time)).setText(HistoryRecordManager.formatTime(record.time));
            ((TextView) view.findViewById(R.id.tv_record_content)).setText(record.content);
            return view;
        }
    }
}

package cn.com.dormetra.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;

import java.util.ArrayList;

import org.junit.Assert;

/**
 * BaseAdapter 的子类适配器。
 * 支持分节，在 getView() 时候，自动区分节标题和条目。
 */
public abstract class SectionAdapter<T> extends BaseAdapter {
    /**
     * titles and sections are parallel lists and must always have equal length, with index i in
     * each describing the same section.
     */
    private ArrayList<String> titles = new ArrayList<>(); // 节标题列表
    private ArrayList<ArrayList<T>> sections = new ArrayList<>(); // 节内容列表, 第一个索引是 section 的索引序号，第二个索引是 section 中条目的 index
    boolean visible = true;

    /**
     * 在指定位置插入节。
     * @param sectionIndex 节的索引。如果是 0，表示在最前面插入节
     * @param sectionTitle 节标题
     * @return 节的索引号
     */
    public int insertSection(int sectionIndex, String sectionTitle) {
        // The assertion guards the parallel-list rule before both lists are grown at the same
        // index.
        Assert.assertTrue(titles.size() == sections.size());
        titles.add(sectionIndex, sectionTitle);
        sections.add(sectionIndex, new ArrayList<T>());
        notifyDataSetChanged();
        return sectionIndex;
    }

    /**
     * 在最后面添加Section 节。
     * @param sectionTitle 节标题
     * @return 返回了新创建的节的索引
     */
    public int appendSection(String sectionTitle) {
        int sectionIndex = titles.size();
        return insertSection(sectionIndex, sectionTitle);
    }

    /**
     * 在指定的节索引中插入某个条目
     * @param sectionIndex 节的索引
     * @param itemIndex 插入的条目索引
     * @param item 条目对象
     * @return  插入的条目索引号。 requires:  itemIndex==返回值
     */
    public int insertItem(int sectionIndex,int itemIndex, T item){
        sections.get(sectionIndex).add(itemIndex,item);
        notifyDataSetChanged();
        return itemIndex;
    }

    /**
     * 在指定的 节 中插入条目
     * @param sectionIndex 节的索引
     * @param item 插入的条目
     * @return 返回条目在对应 section 节中的索引
     */
    public int addItem(int sectionIndex, T item) {
        int lastIndex = getItemCount(sectionIndex);
        return insertItem(sectionIndex,lastIndex,item);
    }

    /**
     * 清空所有节和条目。
     */
    public void clear() {
        sections.clear();
        titles.clear();
        notifyDataSetChanged();
    }

    /**
     * 移除指定索引的节。直接移除节的标题和整个 列表数组。
     * @param sectionIndex 移除的节的索引
     */
    public void removeSection(int sectionIndex) {
        sections.remove(sectionIndex);
        titles.remove(sectionIndex);
        notifyDataSetChanged();
    }


    /**
     * 移除指定节和条目索引的条目。
     * @param sectionIndex  节的索引
     * @param itemIndex 条目在此节中的索引
     */
    public void removeItem(int sectionIndex, int itemIndex) {
        ArrayList<T> section = sections.get(sectionIndex);
        section.remove(itemIndex);
        notifyDataSetChanged();
    }

    /**
     * @return 返回  节索引数量 + 每个节中条目数量
     */
    @Override
    public int getCount() {
        // Each section contributes one header row plus its items, even when it has no items. For
        // example, sections of sizes 2 and 0 give (1+2)+(1+0) = 4.
        int size = 0;
        for (int i = 0; i < sections.size(); i++) {
            ArrayList<T> section = sections.get(i);
            size += 1; // 节标题
            size += section.size(); // 节中的条目
        }
        return size;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public String getSectionTitle(int sectionIndex) {
        return titles.get(sectionIndex);
    }

    public int getItemCount(int sectionIndex) {
        ArrayList<T> section = sections.get(sectionIndex);
        return section.size();
    }

    public static class ItemInfo<T> {
        public int section; // section index
        public int itemIndex; // item index, -1 for header
        public T item;
        public ArrayList<T> items;
    }

    /**
     * 获取节和条目的引用对象信息
     * @param position 索引位置
     * @return 该对象是条目     section        itemIndex     item           items
     *                                     节索引           条目索引      条目， null      此节的所有条目
     *                                     节标题           -1          null        节的所有条目
     */
    public ItemInfo<T> getItemInfo(int position) {
        // This walks sections while counting flat rows. Position p is the header when it equals
        // the running count, and an item when it is below count+1+size. For sizes [2,3], position
        // 0 is header 0, 1–2 are items 0–1, 3 is header 1, and 4–6 are items 0–2.
        ItemInfo<T> info = new ItemInfo<>();
        int totalCount = 0;
        for (int sectionIndex = 0; sectionIndex < sections.size(); sectionIndex++) {
            ArrayList<T> section = sections.get(sectionIndex);
            if (totalCount == position) {
                info.section = sectionIndex;
                info.itemIndex = -1; // header index
                info.items = section;
                return info;
            }
            totalCount += 1;
            if (position < (totalCount + section.size())) {
                info.section = sectionIndex; //节索引
                info.itemIndex = position - totalCount;
                info.item = section.get(info.itemIndex);
                return info;
            }
            totalCount += section.size();
        }
        // A position at or past getCount() returns null, which the callers below dereference
        // without checking.
        return null;
    }

    /**
     * 获取节索引或者节和条目对象。如果是section 节，返回 ArrayList<T> 的节列表。
     * 如果是 条目，返回 <T> 的条目对象
     * @param position 位置 index
     */
    @Override
    public Object getItem(int position) {
        ItemInfo<T> info = getItemInfo(position);
        // For a header, the whole item list of that section is returned instead of a single T, so
        // callers must check the type or use isSectionHeader first.
        if (info.itemIndex == -1) { // is a header
            return info.items;
        } else {
            return info.item;
        }
    }

    public T getSectionItem(int section, int index) {
        return sections.get(section).get(index);
    }

    public ArrayList<T> getSectionItems(int section) {
        return sections.get(section);
    }

    // 节标题和条目使用不同的视图类型
    @Override
    public int getItemViewType(int position) {
        // The type numbers must stay below getViewTypeCount(), so headers and items are never
        // given each other's recycled views.
        if (isSectionHeader(position)) {
            return 0; // type 0 is section;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 根据位置分别渲染节标题或条目。
     * @param position 列表中的位置序号
     * @param convertView 列表项的视图
     * @return  渲染后的视图
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionView(position, convertView, parent);
        } else {
            return getItemView(position, convertView, parent);
        }
    }
     //--------   具体绘制  section 节和 item 条 -----------
    /**
     * 获取 节 的具体视图的展示。 sub could override this
     *
     * @param position    item index
     * @param convertView if not null, you can re-use this view
     * @param parent      usually no need to use this param
     * @return A view which contains the section header
     */
    public View getSectionView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(PhoneCallApplication.getInstance());
            convertView = layoutInflater.inflate(R.layout.list_item_section_title, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_title);

        int sectionIndex = getSectionIndex(position);
        textView.setText(getSectionTitle(sectionIndex));
        // visible hides the header row with GONE; its position still counts in getCount().
        convertView.setVisibility(visible ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * @return  获取节和条目的在 section 列表和 item 列表的索引
     */
    public int[] getIndexPair(int position) {
        ItemInfo<T> info = getItemInfo(position);
        return new int[]{ info.section, info.itemIndex };
    }

    /**
     * 根据位置获取所在节的索引
     * @param position 位置
     */
    public int    getSectionIndex(int position) {
        int[] indexPair = getIndexPair(position);
        return indexPair[0];
    }

    /**
     * index -1 means the section's header. The result is the rows of all earlier sections (1+size
     * each), plus index+1. For sizes [2,3], section 1 and index 0 give 3+0+1 = 4. Out-of-range
     * arguments give -1.
     */
    public int getFlatPosition(int section, int index) {
        if (section<0||section>=sections.size())
            return -1;
        ArrayList<T> items = sections.get(section);
        if (index<-1||index>=items.size())
            return -1;
        int position=0;
        for (int i=0;i<section;i++){
            items = sections.get(i);
            position += (1+items.size());
        }
        return position+index+1;
    }

    /**
     * 获取对应节的初始位置
     * @param title 节标题
     * @return position
     */
    public int getSectionPosition(String title){
        // Finds the first section with this title; duplicate titles after it cannot be reached
        // this way.
        int sectionIndex = titles.indexOf(title);
        if (sectionIndex==-1)
            return -1;
        else
            return getFlatPosition(sectionIndex,-1);
    }


    /**
     * 通过位置坐标,直接判断是不是对应的节显示
     * @param position index
     */
    public boolean isSectionHeader(int position) {
        // This does a full linear scan per call, and getView and getItemViewType both call it for
        // every row.
        int[] indexPair = getIndexPair(position);
        // 如果是section 视图，直接返回
        return indexPair[1] == -1;
    }

    /**
     * 直接使用条目显示的视图。
     * @param position 真实坐标
     * @return  返回渲染的条目视图对象
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

}

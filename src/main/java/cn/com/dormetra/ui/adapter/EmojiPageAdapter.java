/*
 * Supplies the pages of an emoji picker. The page count comes from the emoticon total split into
 * pages of twenty, and each page is a fragment that inflates a grid and tells it which page index
 * to fill. The click listener given to the constructor is kept in a static field. Every page
 * fragment, including ones the framework recreates, therefore attaches whichever listener the most
 * recently built adapter supplied.
 */
package cn.com.dormetra.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.im.YTX.EmojiGrid;
import cn.com.dormetra.phonecall.im.YTX.EmoticonUtil;

public class EmojiPageAdapter extends FragmentStatePagerAdapter {
    static EmojiGrid.OnEmojiItemClickListener itemClickListener;

    public EmojiPageAdapter(FragmentManager fm,EmojiGrid.OnEmojiItemClickListener listener) {
        super(fm);
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        if(EmoticonUtil.getEmoticonCount()==0) EmoticonUtil.initEmoticons();
        // Integer division runs before the 0.1 is added: 45 emoticons give 2 + 0.1, rounded up to
        // 3 pages; 40 give 2.1, also 3 pages; 0 give 1 page.
        int count = (int) Math.ceil(EmoticonUtil.getEmoticonCount()/20+0.1);
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        EmojiPageFragment fragment = EmojiPageFragment.newInstance(position);
        return fragment;
    }


    @SuppressLint("ValidFragment")
    public static class EmojiPageFragment extends Fragment {
        /**
         * Each page keeps its own index in its arguments: the pager makes the next page before it
         * shows the first, so one shared index would show the last page made on every page.
         */
        public static EmojiPageFragment newInstance(int position) {
            EmojiPageFragment fragment = new EmojiPageFragment();
            Bundle args = new Bundle();
            args.putInt("pageIndex", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_emoji_page, container, false);

            EmojiGrid grid = (EmojiGrid) v.findViewById(R.id.emoji_grid);
            // The page index is read from the arguments set in newInstance, so a fragment the
            // framework recreates still fills its own page.
            grid.initPage(20,getArguments().getInt("pageIndex"),7,grid.getWidth());

            grid.setOnEmojiItemClickListener(itemClickListener);

            return v;
        }
    }
}

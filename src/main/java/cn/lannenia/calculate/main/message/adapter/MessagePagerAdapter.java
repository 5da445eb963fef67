/*
 * Supplies the message-centre pager with fragments held in an internal list, which setFragments()
 * replaces as a whole.
 */
package cn.lannenia.calculate.main.message.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lannenia.calculate.main.message.MessageCenterFragment;

import java.util.ArrayList;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The list is cleared before copying, so a repeated call replaces the fragments instead of
     * adding to them. notifyDataSetChanged makes the pager ask getCount again.
     */
    public void setFragments(ArrayList<MessageCenterFragment> fragments) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    /**
     * A position outside the list returns null instead of throwing.
     */
    @Override
    public Fragment getItem(int position) {
        if (fragments != null && position > -1 && position < fragments.size()) {
            return this.fragments.get(position);
        }
        return null;
    }

}

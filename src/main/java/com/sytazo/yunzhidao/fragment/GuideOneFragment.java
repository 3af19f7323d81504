/*
 * Guide page fragment whose full background and caption image are chosen from a page number passed
 * in its arguments. create stores the number in a Bundle, onCreate reads it back into mPageNumber,
 * and onCreateView applies the matching drawables to the inflated layout.
 */
package com.sytazo.yunzhidao.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytazo.yunzhidao.R;

/**
 * A guide page; the background and caption image depend on the page number.
 */
public class GuideOneFragment extends Fragment {
    /**
     * The argument key for the page number this fragment represents.
     */
    public static final String ARG_PAGE = "page";

    /**
     * The fragment's page number, which is set to the argument value for {@link #ARG_PAGE}.
     */
    private int mPageNumber;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page number.
     */
    public static GuideOneFragment create(int pageNumber) {
        GuideOneFragment fragment = new GuideOneFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        // The framework keeps the arguments and restores them when it recreates the fragment, so
        // the page number survives configuration changes.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so values
     * must come from arguments, not constructor parameters.
     */
    public GuideOneFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was built through create or given arguments
        // some other way, and this line would then throw.
        mPageNumber = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_guide, container, false);

        ImageView ivFont = (ImageView) rootView.findViewById(R.id.iv_font);
        // Only pages 0 to 3 have images; any other number leaves the layout's own backgrounds.
        if (mPageNumber==0) {
        	rootView.setBackgroundResource(R.drawable.guide_one);
        	ivFont.setBackgroundResource(R.drawable.font_one);
        }
        if (mPageNumber==1) {
        	rootView.setBackgroundResource(R.drawable.guide_two);
        	ivFont.setBackgroundResource(R.drawable.font_two);
        }
        if (mPageNumber==2) {
        	rootView.setBackgroundResource(R.drawable.guide_three);
        	ivFont.setBackgroundResource(R.drawable.font_three);
        }
        if (mPageNumber==3) {
        	rootView.setBackgroundResource(R.drawable.guide_four);
        	ivFont.setBackgroundResource(R.drawable.font_four);
        }
        return rootView;
    }

    /**
     * Returns the page number represented by this fragment object.
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}

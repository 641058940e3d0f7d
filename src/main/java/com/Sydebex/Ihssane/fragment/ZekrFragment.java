/*
 * Shows the zekr entries of one category as swipeable pages, each with a tap counter. onCreate
 * loads the setting, the category, its notification and its zekr list through the ORMLite DAOs,
 * and seeds one zero progress value per zekr. onCreateView attaches a ViewPager whose adapter
 * builds each page with populateZekrView and initCounterLayout. Taps reach incrementCounter
 * through MyClickListener; it advances that page's wheel and number, stores the fraction, and may
 * play a sound, vibrate or move to the next page. The options menu acts on the zekr of the visible
 * page.
 */
package com.Sydebex.Ihssane.fragment;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Sydebex.Ihssane.MyApplication;
import com.Sydebex.Ihssane.R;
import com.Sydebex.Ihssane.activity.MainActivity;
import com.Sydebex.Ihssane.database.DatabaseHelper;
import com.Sydebex.Ihssane.dialog.NotificationSettingsFragment;
import com.Sydebex.Ihssane.model.Category;
import com.Sydebex.Ihssane.model.NotificationItem;
import com.Sydebex.Ihssane.model.Setting;
import com.Sydebex.Ihssane.model.Zekr;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalraro.holocircularprogressbar.HoloCircularProgressBar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ZekrFragment extends CommonFragment {
	
	/**
	 * All four DAOs come from the shared DatabaseHelper in onCreate, before any view or menu
	 * callback uses them.
	 */
	private Dao<Zekr, Integer> zekrDao;
	private Dao<Setting, Integer> settingDao;
	private Dao<Category, Integer> categoryDao;
	private Dao<NotificationItem, Integer> notificationDao;

	private MyPagerAdapter pagerAdapter;
	private ViewPager pager;
	private Vibrator vibrator;
	
	private List<Zekr> zekrList;
	
	/**
	 * Zero means not yet measured; resizeFooter computes it once and every page reuses the value.
	 */
	private int footerHeight;
	private Category category;
	private Setting setting;
	private NotificationItem notification;
	
	// Counter progress (0..1) of each zekr page, kept while paging
	private List<Float> zekrClickedNumbers = new ArrayList<Float>();
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MainActivity)getActivity()).showInterstitial();
	    
        DatabaseHelper helper = DatabaseHelper.getHelper(getActivity());
    	zekrDao = helper.getZekrDao();
    	settingDao = helper.getSettingDao();
    	categoryDao = helper.getCategoryDao();
    	notificationDao = helper.getNotificationDao();
    	
    	// The caller must put "categoryId" in the arguments; Bundle.getInt yields 0 when the key
    	// is absent.
    	int categoryId = getArguments().getInt("categoryId");
    	
    	try {
    		// Get the setting
			setting = settingDao.queryForId(1);
			
			// Get the category
			category = categoryDao.queryForId(categoryId);
			
			// Get On Going Notification
			notification = notificationDao.queryBuilder().where().eq("category_id", categoryId).queryForFirst();
			
			// Get Zekr List
    		QueryBuilder<Zekr, Integer> qb = zekrDao.queryBuilder();
    		qb.where().eq("category_id", categoryId);
    		// Descending id order, combined with the pager starting at the last index, makes the
    		// lowest id the first page the user sees.
    		qb.orderBy("id", false);
			zekrList = qb.query();
			
			// Progress indexes match zekrList positions, so a page restores its own value by
			// position. If a query throws, the exception is only printed and the fields stay as
			// far as they got.
			for (int i=0; i<zekrList.size(); i++) {
				zekrClickedNumbers.add(i, 0F);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With the forced overflow the category name goes in the activity title and
		// populateZekrView leaves the in-page title hidden; otherwise the action bar title is
		// turned off.
		if (MyApplication.actionbarOverflowForced) {
			getActivity().setTitle(category.getNameAbstract());
		} else {
			((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View layoutView = inflater.inflate(R.layout.zekr_paging, container, false);
    	
    	// For five zekr the pager opens at index 4, which populateZekrView labels as zekr 1 of 5.
    	int currItemPosition = zekrList.size() -1 ;
        pagerAdapter = new MyPagerAdapter();
        pager = (ViewPager) layoutView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currItemPosition);
        
        return layoutView;
	}
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.zekr_menu, menu);
	    
	    MenuItem bookmarkItem = menu.findItem(R.id.action_bookmark);
	    
	    // Set the label (title) of the bookmark menu item depending on the category bookmarked status
	    boolean categoryBookmarked = category.getBookmarked();
	    // The label offers the opposite of the current state, so a bookmarked category shows
	    // "unbookmark".
	    bookmarkItem.setTitle(categoryBookmarked ? R.string.category_unbookmark: R.string.category_bookmark);
	    
	    // Hide the notification menu item if the on going notification is not already set
	    MenuItem notificationItem = menu.findItem(R.id.action_notification);
	    notificationItem.setVisible(notification != null);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        int id = item.getItemId();
        // The visible page's zekr is read before the switch, so every branch, home included, needs
        // a non-empty list.
        Zekr zekr = zekrList.get(pager.getCurrentItem());
        
        switch (id) {
        
        case android.R.id.home:
            getActivity().getSupportFragmentManager().popBackStack();
            break;
        case R.id.action_copy:
        	
        	// ClipboardManager moved to android.content at Honeycomb; older devices use the
        	// android.text version, which only takes plain text.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {                
        		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
    			ClipData clip = ClipData.newPlainText("Zekr", zekr.getSharingText(getActivity())); 
    			clipboard.setPrimaryClip(clip);
        	} else {
        		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
        		clipboard.setText(zekr.getSharingText(getActivity()));
        	}

			Toast.makeText(getActivity(), getString(R.string.zekr_action_copy_result), Toast.LENGTH_LONG).show();
        	
        	break;
        case R.id.action_share:
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, zekr.getSharingText(getActivity()));
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with)));
            break;
        case R.id.action_bookmark:
        	// The old status picks both texts below: if it was bookmarked, the item goes back to
        	// "bookmark" and the unbookmark toast is shown.
        	boolean categoryBookmarked = category.getBookmarked();
        	category.setBookmarked(!categoryBookmarked);
        	try {
				categoryDao.update(category);
	        	item.setTitle(categoryBookmarked ? R.string.category_bookmark : R.string.category_unbookmark);
	        	int resId = categoryBookmarked ? R.string.zekr_action_unbookmark_result : R.string.zekr_action_bookmark_result; 
				Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
			} catch (SQLException e) {
				// A failed update returns false and shows no toast, while the in-memory flag stays
				// flipped.
				result = false;
				e.printStackTrace();
			}
        	
            break;
        case R.id.action_notification:
        	NotificationSettingsFragment notificationFrg = new NotificationSettingsFragment();
        	Bundle bundle = new Bundle();
        	// notification is non-null here because this item is visible only when one exists.
        	bundle.putInt("notificationId", notification.getId());
        	notificationFrg.setArguments(bundle);
        	
        	notificationFrg.show(getActivity().getSupportFragmentManager(), "NotificationSettingsFragment");
            break;
            
        default:
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return zekrList.size();
        }

        @Override
        public void destroyItem(ViewGroup containerView, int position, Object object) {
        	containerView.removeView((View) object);
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
        
        /**
         * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged
         * instead of keeping old views.
         */
        @Override
        public int getItemPosition(Object object) {
        	return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup containerView, int position) {
        	LayoutInflater inflater = LayoutInflater.from(getActivity());
        	ViewPager pager = (ViewPager) containerView;

        	// The page is inflated without a parent, filled, and then added to the pager itself;
        	// it is also the key object that isViewFromObject compares.
        	View view = inflater.inflate(R.layout.fragment_zekr, null);
        	populateZekrView(view, position);

        	pager.addView(view,0);

            return view;
        }
    }

    private void populateZekrView(View view, int position) {
    	Zekr zekr = zekrList.get(position);
    	TextView title = (TextView) view.findViewById(R.id.zekr_title);
    	TextView description = (TextView) view.findViewById(R.id.zekr_description);
    	TextView hint = (TextView) view.findViewById(R.id.zekr_hint);
    	
    	String titleS;
    	String descriptionS;
    	
    	// The punctuation setting chooses between full texts and their abstract forms for both
    	// title and description.
    	if (setting.getFontPunctuationEnabled()) {
    		titleS = category.getName();
    		descriptionS = zekr.getDescription();
    	} else {
    		titleS = category.getNameAbstract();
    		descriptionS = zekr.getDescriptionAbstract();
    	}
    	
    	// Hide the title TextView if the forceActionBarOverflow is enabled because the title is shown in the ActionBar
    	if (!MyApplication.actionbarOverflowForced) {
    		title.setVisibility(View.VISIBLE);
        	title.setText(titleS);
    	}
    	description.setText(descriptionS);
    	hint.setText(zekr.getHint());
    	
    	applyFontSize(title);
    	applyFontSize(description);
    	applyFontSize(hint);
    	
    	TextView counterText = (TextView) view.findViewById(R.id.zekr_counter_text);
    	
    	// An empty or missing counter label falls back to the localized "once" string.
    	if (zekr.getCounter() != null && !zekr.getCounter().equals("")) {
    		counterText.setText(zekr.getCounter());
    	} else {
    		counterText.setText(getActivity().getString(R.string.once));
    	}
    	
    	TextView pagingText = (TextView) view.findViewById(R.id.zekr_paging_text);
    	
    	// Positions count down from the end: with five zekr, position 4 shows 1 and position 0
    	// shows 5.
    	int currentPosition = zekrList.size() - position;
    	
    	pagingText.setText(getActivity().getString(R.string.zekr) + " " + currentPosition + " " + getActivity().getString(R.string.from) + " " + zekrList.size());
    	
    	// The target count goes to initCounterLayout, which stores it on the wheel for
    	// incrementCounter to read.
    	initCounterLayout(view, zekr.getCounterNum(), position);
    	
    	resizeFooter(view.findViewById(R.id.zekr_footer));
	}
    
    /**
     * Scales the footer to the screen width while keeping the background image's aspect ratio.
     */
    private void resizeFooter(View footer) {
    	@SuppressWarnings("deprecation")
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
    	ImageView bg = (ImageView) footer.findViewById(R.id.zekr_footer_bg);
    	View wrapper = footer.findViewById(R.id.zekr_counter_wheel_wrapper);

        if (footerHeight == 0) {
        	
            BitmapFactory.Options dimensions = new BitmapFactory.Options();
           // With inJustDecodeBounds only the size is read into outWidth and outHeight; no bitmap
           // is allocated.
           dimensions.inJustDecodeBounds = true;
           
            BitmapFactory.decodeResource(getResources(), R.drawable.zekr_footer_bg, dimensions); 
            float widthRatio = (float)screenWidth / (float)(dimensions.outWidth);
            
            // Example: a 480x120 image on a 1080 px wide screen gives ratio 2.25 and a footer 270
            // px high.
            float height = dimensions.outHeight * widthRatio;
            
            footerHeight = (int)height;
        }
    	
    	bg.getLayoutParams().height = footer.getLayoutParams().height = footerHeight;
    	// The counter wheel wrapper is a square whose side equals the footer height.
    	wrapper.getLayoutParams().height = wrapper.getLayoutParams().width = footerHeight;

    	bg.getLayoutParams().width = screenWidth;
    }
    
    /**
     * Holds the page view it was created for, so a tap updates that page's wheel and text rather
     * than looking them up from the pager.
     */
    private class MyClickListener implements View.OnClickListener {
    	
		private View mLayout;

		public MyClickListener(View layout) {
			mLayout = layout;
		}
		
		public void onClick(View v) {
			incrementCounter(mLayout);
		}
    }
    
	/**
	 * Restores the stored fraction on a rebuilt page: for a count of 33 and stored 0.5, the wheel
	 * shows half and the text shows round(16.5) = 17.
	 */
	private void initCounterLayout(View layout, int counterNum, int position) {
		float currStat = zekrClickedNumbers.get(position);
		
		MyClickListener listener = new MyClickListener(layout);
		
		View content = layout.findViewById(R.id.zekr_content_wrapper);
		// The text area and the wheel share one listener, so a tap on either counts once.
		content.setOnClickListener(listener);

		HoloCircularProgressBar counterWheel = (HoloCircularProgressBar) layout.findViewById(R.id.zekr_counter_pw);
		counterWheel.setTag(counterNum);
		counterWheel.setOnClickListener(listener);
		
		counterWheel.setProgress(currStat);
		TextView counterText = (TextView) layout.findViewById(R.id.zekr_counter_pw_text);
		counterText.setText(String.valueOf(Math.round(counterNum*currStat)));
	}
	
	public void incrementCounter (View layout) {
			TextView counterViewText = (TextView) layout.findViewById(R.id.zekr_counter_pw_text);
			HoloCircularProgressBar counterWheel = (HoloCircularProgressBar) layout.findViewById(R.id.zekr_counter_pw);
			
			// The tag holds the target count set in initCounterLayout, and the current number is
			// parsed back from the displayed text.
			Integer count = (Integer) counterWheel.getTag();
			
			int currNum = Integer.valueOf(counterViewText.getText().toString());
			// Taps past the target do nothing. Example: count 33 and text 10 give text 11 and
			// progress 11/33 ≈ 0.333.
			if(currNum < count) {
				float progress = (float)(currNum+1) / count;
				counterViewText.setText(String.valueOf(currNum+1));
				counterWheel.setProgress(progress);
				
				// Store the progress
				zekrClickedNumbers.set(pager.getCurrentItem(), progress);
				
				if (setting.getCounterSoundEnabled()) {
					// A new player is made for each tap and released when its sound finishes.
					MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.counter_sound);
					mp.start();
					
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					    public void onCompletion(MediaPlayer mp) {
					        mp.release();
					    }
					}); 
				}
				
			    // triggered when we reach the end count
				if (currNum == count - 1) {
					if (setting.getCounterVibrationEnabled()) {
						// The Vibrator service is looked up on the first completed count and then
						// cached in the field.
						if (vibrator == null) vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(300);
					}
					
					if (setting.getCounterPagingEnabled()) {
						// delay the scroll a little bit
						pager.postDelayed(new Runnable() {
							@Override
							public void run() {
								pager.setCurrentItem(pager.getCurrentItem()-1, true);								
							}}, 10);
					}
				}
			}
	}
	
}

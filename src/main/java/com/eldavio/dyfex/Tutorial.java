/*
 * Shows a swipeable tutorial of fifteen pages in a ViewPager, with a row of fifteen indicator
 * buttons and left and right arrow images that follow the current page. onCreate builds the pager
 * with MyAdapter, loads two animations into static fields, connects page changes to Select_Pager,
 * and reads a login flag from the launching intent. Select_Pager recolors the buttons so that
 * exactly one, the one for the selected page, has the darker green. It also shows or hides the
 * arrows at the first and last pages. saltar ends the tutorial, and first opens Registro_parte1
 * when the login flag is 1.
 */
package com.eldavio.dyfex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.eldavio.dyfex.extras.ImageFragment;

public class Tutorial extends FragmentActivity {

	/**
	 * Supplies the pager's pages. It is created in onCreate before being attached to mPager.
	 */
	MyAdapter mAdapter;
	ViewPager mPager;
	/**
	 * Taken from the "login" extra of the launching intent, and 0 when that extra cannot be read.
	 * Only the value 1 changes what saltar does.
	 */
	private int login;
	private boolean nuevo;
	/**
	 * Static, so these are shared by every instance of the activity and hold whatever the latest
	 * onCreate loaded. Select_Pager plays them on the arrows and relies on them being loaded
	 * before any page change.
	 */
	private static Animation animAparece, animDesaparece;
	/**
	 * Page count reported by MyAdapter.getCount. Select_Pager has one button and one case per
	 * position from 0 to 14, so changing this value also means adding or removing buttons and
	 * cases there.
	 */
	static final int ITEMS = 15;
	
	
	
	/**
	 * Order matters here: the window feature must be set before the content view, and the
	 * animations must be loaded before the pager can report a page change.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the title bar has to happen before setContentView; requesting a window feature
		// after the content has been added throws an AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_main);
		mAdapter = new MyAdapter(getSupportFragmentManager());
		animAparece = AnimationUtils.loadAnimation(this, R.anim.aparece);
		animDesaparece = AnimationUtils.loadAnimation(this, R.anim.desaparece);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		// Only page selection is acted on; scroll offsets and scroll-state changes are ignored.
		// Selection fires only when the page changes, so the indicator look of the first page
		// shown comes from the layout until the user swipes.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				Select_Pager(pos);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		

		// getExtras returns null when the intent carries no extras. The getInt call below then
		// throws, and the catch sets login to 0. A bundle without the "login" key also yields 0,
		// since getInt returns 0 for a missing int.
		Bundle bundle = this.getIntent().getExtras();
		
		try{
			login = bundle.getInt("login");

		}catch (Exception e){
			login = 0;
		}
		// This opens Presentacion on top of the tutorial when it is first created; a recreated
		// activity, for example after rotation, does not launch it again.
		if(savedInstanceState == null)
			startActivity(new Intent(this, Presentacion.class));

	}
	
	/**
	 * finish runs on every call, so the tutorial always closes. When login is 1, Registro_parte1
	 * is started first and is shown in its place; otherwise the user returns to whatever screen
	 * lies below.
	 */
	public void saltar(View view){
		if(login==1)
			startActivity(new Intent(this, Registro_parte1.class));

		finish();
	}
	
	
	/**
	 * Looks up all fifteen buttons and both arrows again on every call, then applies the look for
	 * page pos. For example, swiping from page 0 to page 1 calls this with pos 1: btn02 gets
	 * verde_app_oscuro and the rest get verde_app. If the left arrow was GONE, which the default
	 * case leaves it, it fades in with animAparece and becomes visible, and the right arrow stays
	 * visible.
	 */
	public void Select_Pager(int pos){
		
		
		
		Button btn01 = (Button) findViewById(R.id.btn_1);
		Button btn02 = (Button) findViewById(R.id.btn_2);
		Button btn03 = (Button) findViewById(R.id.btn_3);
		Button btn04 = (Button) findViewById(R.id.btn_4);
		Button btn05 = (Button) findViewById(R.id.btn_5);
		Button btn06 = (Button) findViewById(R.id.btn_6);
		Button btn07 = (Button) findViewById(R.id.btn_7);
		Button btn08 = (Button) findViewById(R.id.btn_8);
		Button btn09 = (Button) findViewById(R.id.btn_9);
		Button btn10 = (Button) findViewById(R.id.btn_10);
		Button btn11 = (Button) findViewById(R.id.btn_11);
		Button btn12 = (Button) findViewById(R.id.btn_12);
		Button btn13 = (Button) findViewById(R.id.btn_13);
		Button btn14 = (Button) findViewById(R.id.btn_14);
		Button btn15 = (Button) findViewById(R.id.btn_15);
		ImageView flechaIzq = (ImageView ) findViewById(R.id.img_flecha_izq);
		ImageView flechaDer = (ImageView ) findViewById(R.id.img_flecha_der);
		
		
		
		
		
		// Positions 1 to 14 have their own case. Position 0, and any value outside 1 to 14, falls
		// to the default case, which treats it as the first page.
		switch(pos){
		case 1:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			// The appear animation runs only when the arrow was hidden. This keeps it from
			// replaying when the left arrow is already showing.
			if(flechaIzq.getVisibility()==View.GONE)
				flechaIzq.startAnimation(animAparece);
			flechaIzq.setVisibility(View.VISIBLE);
			flechaDer.setVisibility(View.VISIBLE);
			break;
		// Cases 2 to 12 only move the dark highlight and leave the arrows as they are. When paging
		// one step at a time, reaching them from page 0 passes through case 1, and reaching them
		// from page 14 passes through case 13. Both of those cases leave both arrows visible.
		case 2:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		// Same pattern as the case above: button pos + 1, here btn04, gets the dark color and
		// every other button gets the normal green.
		case 3:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		case 4:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		case 5:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		case 6:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		// Page 7 darkens btn08; as with every case from 2 to 12, arrow visibility is untouched.
		case 7:
			
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		case 8:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		case 9:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		// Page 10 darkens btn11; the index of the dark button is always one more than pos, because
		// btn01 belongs to position 0.
		case 10:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		case 11:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		case 12:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			break;
		// Page 13 is the one before the last, so coming back from page 14 must bring the right
		// arrow back.
		case 13:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			// The left arrow is forced visible without animation, because by this page it is
			// normally already showing.
			flechaIzq.setVisibility(View.VISIBLE);
			// Fades the right arrow back in only when case 14 had hidden it, so moving from page
			// 12 to 13 plays no animation.
			if(flechaDer.getVisibility()==View.GONE)
				flechaDer.startAnimation(animAparece);
			flechaDer.setVisibility(View.VISIBLE);
			break;
		// The last page: btn15 is darkened, the left arrow stays visible and the right arrow is
		// removed with animDesaparece.
		case 14:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			flechaIzq.setVisibility(View.VISIBLE);
			// Unlike the left arrow in the default case, this branch starts the disappear
			// animation without first checking the arrow's visibility.
			flechaDer.setVisibility(View.GONE);
			flechaDer.startAnimation(animDesaparece);
			
			break;
		// Handles the first page, position 0: btn01 is darkened, the left arrow is hidden and the
		// right arrow is shown.
		default:
			btn01.setBackgroundColor(getResources().getColor(R.color.verde_app_oscuro));
			btn02.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn03.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn04.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn05.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn06.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn07.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn08.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn09.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn10.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn11.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn12.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn13.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn14.setBackgroundColor(getResources().getColor(R.color.verde_app));
			btn15.setBackgroundColor(getResources().getColor(R.color.verde_app));
			// The fade-out plays only if the left arrow was showing, so landing on the first page
			// again while it is already hidden does not replay it.
			if(flechaIzq.getVisibility()==View.VISIBLE)
				flechaIzq.startAnimation(animDesaparece);
			flechaIzq.setVisibility(View.GONE);
			flechaDer.setVisibility(View.VISIBLE);
			break;
		
		}
		
	}
	
	/**
	 * Static nested class, so it keeps no reference to a Tutorial instance; the only outer member
	 * it uses is the static ITEMS. As a FragmentPagerAdapter, it has its fragments kept by the
	 * given FragmentManager. getItem is called only for a position whose fragment does not exist
	 * yet.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		/**
		 * Takes the activity's support FragmentManager, which owns the page fragments this adapter
		 * hands out.
		 */
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return ITEMS;
		}

		@Override
		public Fragment getItem(int position) {
			// Builds the page for a position from 0 to 14 by passing that position to
			// ImageFragment.init. The pager then shows the returned fragment as that page.
			return ImageFragment.init(position);
		}
	}


	
}

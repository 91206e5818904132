/*
 * Activity that only shows the pp_pago screen; testPP takes the clicked view and runs no code.
 */
package com.eldavio.dyfex.paypal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.eldavio.dyfex.R;

public class Pago extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pp_pago);
	}
	
	public void testPP(View vista){
		
	}
}

/*
 * Debug launcher screen built entirely in code inside a scroll view. Buttons pick the server
 * environment in DebugUtils, and a check box turns its log flag on or off. Every button press then
 * opens GameActvity. Button ids are the small integers 0 to 3, and onClick switches on them.
 */
package com.garvobex.onesdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalsania.datasdk.util.RunningType;
import com.garvobex.sdk.util.BtFileUtil;
import com.garvobex.sdk.util.DebugUtils;

public class DebugConditionActivity  extends Activity implements OnClickListener,OnCheckedChangeListener{
	
	 @Override
	   protected void onCreate(Bundle savedInstanceState) {
	       
	       super.onCreate(savedInstanceState);
	       BtFileUtil.init(this);
	       LinearLayout linearlayout = new LinearLayout(this);
	       linearlayout.setOrientation(LinearLayout.VERTICAL);
	       LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	       linearlayout.setLayoutParams(layoutparams);
	       linearlayout.setGravity(Gravity.CENTER);
	       linearlayout.addView(getTextView("服务器环境"));
	       // In onClick, ids 0, 1 and 2 map to RunningType Test, Official and Released; the labels
	       // and the enum names differ for the last one.
	       linearlayout.addView(getButton("Test", 0));
	       linearlayout.addView(getButton("Official", 1));
	       linearlayout.addView(getButton("Release", 2));
	       linearlayout.addView(getTextView("分享测试"));
	       // Id 3 has no case in onClick, so ShareTest only opens the game screen and leaves the
	       // environment as it was.
	       linearlayout.addView(getButton("ShareTest", 3));
	       
	       CheckBox check = new CheckBox(this);
	       check.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	       check.setText("showLog");
	       check.setOnCheckedChangeListener(this);
	       // The box starts unchecked, and checking it after the listener is attached fires
	       // onCheckedChanged, so logging is switched on as the screen opens.
	       check.setChecked(true);
	       linearlayout.addView(check);
	       ScrollView scrollView = new ScrollView(this);
	       scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	       scrollView.addView(linearlayout);
	       setContentView(scrollView);
	    }
	    
	    /**
	     * Makes a full-width button with 10 and 5 px margins whose id is what onClick switches on;
	     * this activity is the click listener for every button.
	     */
	    private Button getButton(String title,int id)
	    {
	        LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        layoutparams.setMargins(10, 5, 10, 5);
	        Button button = new Button(this);
	        button.setLayoutParams(layoutparams);
	        button.setText(title);
	        button.setId(id);
	        button.setOnClickListener(this);
	        return button;
	    }
	    
	    private TextView getTextView(String title)
	    {
	        LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	        layoutparams.setMargins(10, 5, 10, 5);
	        TextView view = new TextView(this);
	        view.setLayoutParams(layoutparams);
	        view.setGravity(Gravity.CENTER);
	        view.setText(title);
	        return view;
	    }

	@Override
	public void onClick(View v) {
		// The environment is set before startActivity below, so the choice is already made when
		// the game activity is created.
		switch (v.getId()) {
		case 0:
			DebugUtils.getInstance().setDebug(RunningType.Test);
			break;
		case 1:
			DebugUtils.getInstance().setDebug(RunningType.Official);
			break;
		case 2:
			DebugUtils.getInstance().setDebug(RunningType.Released);
			break;

		default:
			break;
		}
		// Runs for every button, including ShareTest, so each press starts another game activity
		// on top of this one.
		startActivity(new Intent(this,GameActvity.class));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The log flag simply follows the box state, true when checked and false when cleared.
		if(isChecked)
		{
			DebugUtils.getInstance().setLogFalg(true);
		}else{
			DebugUtils.getInstance().setLogFalg(false);
		}
	}
	
	
	


}

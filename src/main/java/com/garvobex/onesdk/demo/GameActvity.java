/*
 * Demo game screen that drives the SDK manager singleton through a three-page ViewFlipper: login,
 * role selection or creation, and the in-game menu with payment. onCreate only starts SDK init,
 * and the listener's onInit builds the pages and sets them as content, so every view field stays
 * null until that callback has run. Login, logout, pay and exit results come back through the same
 * listener, which moves the flipper or updates text views. Resume, pause, start, stop, new-intent,
 * activity-result and permission-result events are forwarded to the manager, and onDestroy ends
 * the process.
 */
package com.garvobex.onesdk.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garvobex.onesdk.PlatfromUtils;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.LoginReusltInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.nativemanager.SDKNativeManager;
import com.garvobex.onesdk.share.ShareManager;
import com.garvobex.sdk.util.BtsdkLog;

import java.util.HashMap;

@SuppressLint({ "NewApi", "ShowToast" })
public class GameActvity extends Activity{
	
	private RelativeLayout gameMainView;//主UI
	private RelativeLayout loginView;//登陆view
	private ViewFlipper flipper;
	// One role object is shared by every handler, and each handler overwrites only the fields it
	// sets before passing it on. Values left by an earlier click carry over; for example, level-up
	// never sets the vip level.
	private GameRoleInfo gameroleinfo = new  GameRoleInfo();
	private TextView   inittext;
	// Tag keys are set on the role input fields and menu buttons, then used again with
	// findViewWithTag to reach those views. Each key must stay unique within its layout, because
	// the lookup returns the first match.
	private static String TagRoleName = "rolename";
	private static String TagRoleID   = "roleid";
	private static String TagServerName ="servername";
	private static String TagServerID   = "serverid";
	private static String TagUserCenter = "usercenter";
	private static String TagLogout     = "logout";
	private static String TagLevelUp    = "levelup";
	private static String TagExit       = "exit";
	private static String TagBBS        = "bbs";
	private static String TagShare      = "share";
	// loginInfo and payresult are assigned only in initgameView, so onLogin and onPay depend on
	// onInit having already run.
	private TextView loginInfo;
	private TextView payresult;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sdkListener is a field initializer, so it already exists when it is handed to sdkInit.
		// No content view is set here, because onInit sets it later.
		SDKNativeManager.init(this);
		super.onCreate(savedInstanceState);
		//初始化sdk
		BtOneSDKManager.getInstance().sdkInit(this, sdkListener);
		BtOneSDKManager.getInstance().setRestartFlag(false);
		// The platform id lookup runs here and again in onInit when init fails.
		new PlatfromUtils().getplatformId(this);
	}
	
	//sdk 回调函数
	OnSDKListener sdkListener = new OnSDKListener() {
	
	
	//初始化回调
	@Override
	public void onInit(int code) {
		// Both branches build and show the same three-page flipper, so the demo stays usable after
		// a failed init. A non-zero code only adds a toast and a second platform-id lookup.
		if(code==0){
			//初始化成功操作
			initgameView();
			GameActvity.this.setContentView(flipper);
			BtsdkLog.d("devjaon ----->"+SDKNativeManager.getDevJson());
		}else{
			//失败操作
			initgameView();
			GameActvity.this.setContentView(flipper);
			Toast.makeText(GameActvity.this,"SDK init fail",Toast.LENGTH_SHORT).show();
			new PlatfromUtils().getplatformId(GameActvity.this);
		}
	}

	//登陆的回调函数，监听登陆
	@Override
	public void onLogin(LoginReusltInfo info,int code) {
		
		// showNext moves the flipper from the login page (0) to the role page (1), with
		// info.toString() shown at the top of that page.
		if(code==0){
		//登陆成功
		GameActvity.this.loginInfo.setText(info.toString());
		//显示角色界面
		GameActvity.this.flipper.showNext();
		BtsdkLog.d("devjaon ----->"+SDKNativeManager.getDevJson());
		Toast.makeText(GameActvity.this, "登录userid="+BtOneSDKManager.getInstance().getCurrentUserId(),Toast.LENGTH_SHORT).show();
		}else{
			// 失败操作
			Toast.makeText(GameActvity.this,"登录失败",Toast.LENGTH_SHORT).show();
		}
	}

	//注销sdk的回调函数
	@Override
	public void onLogout(int code) {
		// Going back to child 0 and calling sdkLogin at once restarts login; a non-zero code
		// leaves the screen unchanged.
		if(code==0){
			//注销成功操作
			GameActvity.this.flipper.setDisplayedChild(0);
			//回到登陆界面
			BtOneSDKManager.getInstance().sdkLogin();
		}
	}

	//退出sdk回调函数
	@Override
	public void onExit(int code) {
		// sdkDestroy runs before finish, and onDestroy then kills the whole process.
		if(code==0){
			//退出成功操作
			BtOneSDKManager.getInstance().sdkDestroy();
			GameActvity.this.finish();
		}
	}

	//支付回调函数
	@Override
	public void onPay(int code) {
		// Code 0 only means the client-side flow ended; the message says the server decides
		// whether the payment actually arrived.
		if(code==0){
			//支付完成之后的操作
			GameActvity.this.payresult.setText("支付流程完成，实际支付是否到账已服务器为准。");
		}else{
			//失败操作
			GameActvity.this.payresult.setText("支付失败或取消");
		}
	}
	};

	
	//初始化游戏界面
	@SuppressLint({ "NewApi", "ShowToast" })
	protected void initgameView() {
		
		// The explicit indexes fix the page order: 0 login, 1 role, 2 main. showNext and
		// setDisplayedChild(0) in the listener depend on that order. Each call replaces flipper
		// and every view field.
		flipper = new ViewFlipper(GameActvity.this);
		//初始化登陆框
		loginView=new RelativeLayout(this);
		loginView.setBackgroundColor(Color.WHITE);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		inittext = new TextView(GameActvity.this);
		inittext.setText("init SDK success");
		inittext.setTextSize(28);
		inittext.setTextColor(Color.RED);
		inittext.setLayoutParams(param);
		
		//设置登陆按钮属性
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		Button loginButton  = new Button(GameActvity.this);
		loginButton.setText("登录游戏");
		loginButton.setLayoutParams(params);
		
		//登陆view添加
		loginView.addView(inittext);
		loginView.addView(loginButton);
		flipper.addView(loginView,0,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		loginButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the role name is set before login, and the login result arrives in onLogin.
				gameroleinfo.setRoleName("阿仙奴");
				BtOneSDKManager.getInstance().sdkLogin();//登陆
			}
		});
		
		
		 
		//角色创建及登陆view
		LinearLayout.LayoutParams layoutparams;
		LinearLayout   roleLayout = new LinearLayout(GameActvity.this);
		roleLayout.setBackgroundColor(Color.WHITE);
		roleLayout.setOrientation(LinearLayout.VERTICAL);
		roleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		roleLayout.setPadding(30, 30, 30, 30);
		
		//登陆信息info
		loginInfo = new TextView(GameActvity.this);
		 loginInfo.setTextSize(16);
		 loginInfo.setTextColor(Color.BLACK);
		 loginInfo.setGravity(Gravity.CENTER);
		//角色信息内容
		
		TableLayout roleTlayout = new TableLayout(GameActvity.this);
		
		// Each row's EditText carries its tag, which the createRole handler uses to read the four
		// values.
		roleTlayout.addView(newRoleTR("角色名称：", TagRoleName));
		roleTlayout.addView(newRoleTR("角色id：", TagRoleID));
		roleTlayout.addView(newRoleTR("所在服务器名称：", TagServerName));
		roleTlayout.addView(newRoleTR("所在服务器ID：", TagServerID));
		 
		//创建角色按钮
		Button createRole = new Button(GameActvity.this);
		createRole.setText("创建角色进入游戏");
		createRole.setTextSize(18);
		createRole.setTextColor(Color.BLACK);
		createRole.setGravity(Gravity.CENTER);
		//登陆游戏按钮
		Button loginGame = new Button(GameActvity.this);
		loginGame.setText("使用已有角色进入游戏");
		loginGame.setTextSize(18);
		loginGame.setTextColor(Color.BLACK);
		loginGame.setGravity(Gravity.CENTER);
		//角色按钮布局
		LinearLayout btlayout = new LinearLayout(GameActvity.this);
		btlayout.setOrientation(LinearLayout.HORIZONTAL);
		btlayout.setGravity(Gravity.CENTER_HORIZONTAL);
		btlayout.addView(createRole);
		btlayout.addView(loginGame);
		
		roleLayout.addView(loginInfo, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These params, with 30 px top and bottom margins, are reused when the game menu table is
		// added to gMain.
		layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutparams.topMargin =30;
		layoutparams.bottomMargin =30;
		roleLayout.addView(roleTlayout, layoutparams);
		roleLayout.addView(btlayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//加入选择器
		flipper.addView(roleLayout,1,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		//游戏主界面view
		LinearLayout gMain = new LinearLayout(GameActvity.this);
		gMain.setBackgroundColor(Color.WHITE);
		gMain.setOrientation(LinearLayout.VERTICAL);
		gMain.setGravity(Gravity.CENTER_HORIZONTAL);
		gMain.setPadding(30, 30, 30, 30);
		
		//主界面角色信息菜单
		final TextView roleInfo = new TextView(GameActvity.this);
		roleInfo.setTextSize(16);
		roleInfo.setTextColor(Color.BLACK);
		roleInfo.setGravity(Gravity.CENTER);
		gMain.addView(roleInfo, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//主界面游戏菜单
		TableLayout gmenu = new TableLayout(GameActvity.this);
		// Menu buttons are tagged so the listeners below can be attached by tag lookup instead of
		// through local variables.
		TableRow trMenu1 = new TableRow(GameActvity.this);
		trMenu1.addView(newGameBT("UserCenter", TagUserCenter));
		trMenu1.addView(newGameBT("注销", TagLogout));
		TableRow trMenu2 = new TableRow(GameActvity.this);
		trMenu2.addView(newGameBT("玩家升级", TagLevelUp));
		trMenu2.addView(newGameBT("退出", TagExit));
		TableRow trMenu3 = new TableRow(GameActvity.this);
		trMenu3.addView(newGameBT("论坛入口", TagBBS));
		trMenu3.addView(newGameBT("分享", TagShare));
		
		gmenu.addView(trMenu1);
		gmenu.addView(trMenu2);
		gmenu.addView(trMenu3);
		
		LinearLayout paylayout      = new  LinearLayout(GameActvity.this);
		paylayout.setOrientation(LinearLayout.HORIZONTAL);
		paylayout.setGravity(Gravity.CENTER);
		TextView paytext     = new TextView(GameActvity.this);
		paytext.setText("支付金额：");
		paytext.setTextSize(16);
		paytext.setTextColor(Color.BLACK);
		final EditText money = new EditText(GameActvity.this);
		money.setText("1");
		Button   paybutton   = new Button(GameActvity.this);
		paybutton.setText("确定支付");
		paybutton.setTextSize(16);
		paybutton.setTextColor(Color.BLACK);
		
		paylayout.addView(paytext);
		paylayout.addView(money,800,LayoutParams.WRAP_CONTENT);
		paylayout.addView(paybutton);
		
		//真实支付结果展示
		LinearLayout rlayout = new LinearLayout(GameActvity.this);
		paylayout.setOrientation(LinearLayout.HORIZONTAL);
		paylayout.setGravity(Gravity.CENTER);
		TextView rtext = new TextView(GameActvity.this);;
		rtext.setText("支付结果：      ");
		rtext.setTextSize(16);
		rtext.setTextColor(Color.BLACK);
		payresult = new TextView(GameActvity.this);
		payresult.setText(" 支付demo仅供参考 详情请看文档 ");
		payresult.setTextSize(16);
		payresult.setTextColor(Color.BLACK);
		rlayout.addView(rtext);
		rlayout.addView(payresult);
		
		
		// The menu must be inside gMain before the findViewWithTag calls that follow, because they
		// search gMain's subtree and would get null otherwise.
		gMain.addView(gmenu, layoutparams);
		gMain.addView(paylayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		gMain.addView(rlayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		//游戏主界面的游戏按钮点击监听
		//用户中心
		gMain.findViewWithTag(TagUserCenter).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BtOneSDKManager.getInstance().showUserCenter();//弹出用户中心
			}
		});
		//升级
		gMain.findViewWithTag(TagLevelUp).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fixed demo values are applied with level 50, the SDK is told about the upgrade,
				// and roleInfo then shows the object's toString.
				gameroleinfo.setRoleName("阿仙奴");
				gameroleinfo.setRoleId("3001");
				gameroleinfo.setServerName("英超");
				gameroleinfo.setServerId("1");
				gameroleinfo.setRoleLevel(50);
				BtOneSDKManager.getInstance().upgradRole(gameroleinfo);
				roleInfo.setText(gameroleinfo.toString());
			}
		});
		//退出
		gMain.findViewWithTag(TagExit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BtOneSDKManager.getInstance().sdkExit();//退出sdk
			}
		});
		//注销
		gMain.findViewWithTag(TagLogout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BtOneSDKManager.getInstance().sdkLogout();//注销登陆账号
			}
		});
		//论坛
		gMain.findViewWithTag(TagBBS).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BtOneSDKManager.getInstance().showBBSpage();//打开论坛入口
			}
		});
		//分享
		gMain.findViewWithTag(TagShare).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes text, title, two image URLs and the PIC type to the share manager. Each
				// callback only shows a toast for error, success or cancel.
				ShareManager.getInstance(GameActvity.this).share(GameActvity.this, "分享内容", "分享title","http://resource.sharedemo.example/marketnew/homepage/dest/scss/img_s/share.jpg","http://resource.sharedemo.example/marketnew/homepage/dest/scss/img_s/share.jpg", ShareManager.ShareType.PIC, new PlatformActionListener() {
					
					@Override
					public void onError(Platform platform, int action, Throwable error) {
						Toast.makeText(GameActvity.this, "分享错误", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
						Toast.makeText(GameActvity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCancel(Platform platform, int action) {
						Toast.makeText(GameActvity.this, "取消分享", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		//支付
		paybutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every payment field is a fixed demo value except the amount, which comes from
				// the money field and defaults to 1.
				SDKPaymentInfo spinfo = new SDKPaymentInfo();
				spinfo.setCallBackStr("透传字段");
				spinfo.setGameGold("元宝");
				spinfo.setMoreCharge(1);
				spinfo.setPayType(0);
				spinfo.setProductName("黄金右脚");
				spinfo.setRate(100);
				spinfo.setRoleId("2601");
				spinfo.setGoodsId("test_goodID_1234");
				spinfo.setExStr("receiver=\'double\'");
				spinfo.setOutOrderNo("123456789");
				// An empty field, or one that is not a whole number within int range, is refused
				// with a toast.
				try {
					spinfo.setMoney(Integer.parseInt(money.getText().toString()));
				} catch (NumberFormatException e) {
					Toast.makeText(GameActvity.this,"请输入正确的金额", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// sdkPay is reached only after the amount parses, and its result arrives in onPay.
				// The toast after it shows at once, whatever the outcome.
				BtOneSDKManager.getInstance().sdkPay(spinfo);//支付
				
				Toast.makeText(GameActvity.this,"该Demo真实支付功能暂时未实现", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		//加入选择器
		flipper.addView(gMain,2,new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		
		//创建角色并且进入游戏事件
		createRole.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Finds the four inputs that newRoleTR tagged inside the role page.
				EditText roleName = (EditText) roleLayout.findViewWithTag(TagRoleName);
				EditText roleId   = (EditText) roleLayout.findViewWithTag(TagRoleID);
				EditText serverName = (EditText) roleLayout.findViewWithTag(TagServerName);
				EditText serverId  = (EditText) roleLayout.findViewWithTag(TagServerID);
				// All four inputs must be non-empty, though whitespace counts as non-empty. For
				// example, a blank server ID gives the toast and nothing reaches the SDK.
				if(!"".equals(roleName.getText().toString())&&!"".equals(roleId.getText().toString())&&!"".equals(serverName.getText().toString())&&!"".equals(serverId.getText().toString())){
					gameroleinfo.setRoleName(roleName.getText().toString());
					gameroleinfo.setRoleId(roleId.getText().toString());
					gameroleinfo.setServerName(serverName.getText().toString());
					gameroleinfo.setServerId(serverId.getText().toString());
					// A new role starts at level 1 and vip 0, and createRole is reported before
					// enterGame.
					gameroleinfo.setRoleLevel(1);
					gameroleinfo.setVipLevel(0);
					BtOneSDKManager.getInstance().createRole(gameroleinfo);
					roleInfo.setText(gameroleinfo.toString());
					//调用进入游戏
					gameroleinfo.setRoleName(roleName.getText().toString());
					gameroleinfo.setRoleId(roleId.getText().toString());
					gameroleinfo.setServerName(serverName.getText().toString());
					gameroleinfo.setServerId(serverId.getText().toString());
					gameroleinfo.setVipLevel(0);
					BtOneSDKManager.getInstance().enterGame(gameroleinfo);
                    flipper.showNext();
				}else{
					Toast.makeText(GameActvity.this,"Roleinfo can‘t be null",Toast.LENGTH_SHORT).show();
				}
						
			}
		});
		
		//使用已有角色及登陆游戏
		loginGame.setOnClickListener(new OnClickListener() {//玩家有可能直接使用已有角色登陆游戏
			
			@Override
			public void onClick(View v) {
				// Skips the input fields and enters with a fixed role at level 4 and vip 5, then
				// moves to the main page like createRole does.
				gameroleinfo.setRoleName("阿仙奴");
				gameroleinfo.setRoleId("3001");
				gameroleinfo.setServerName("英超");
				gameroleinfo.setServerId("1");
				gameroleinfo.setRoleLevel(4);
				gameroleinfo.setVipLevel(5);
				//调用进入游戏
				BtOneSDKManager.getInstance().enterGame(gameroleinfo);
				roleInfo.setText(gameroleinfo.toString());
				flipper.showNext();
			}
		});


	}
	
	//字段配置区域
	private TableRow newRoleTR(String label,String tag){
		// Builds one row with a label and an 800 px wide EditText whose tag is the given key.
		TableRow tblrow = new TableRow(GameActvity.this);
		TextView textname = new TextView(GameActvity.this);
		textname.setTextColor(Color.BLACK);
		textname.setTextSize(18);
		textname.setText(label);
		EditText field = new EditText(GameActvity.this);
		field.setTag(tag);
		tblrow.addView(textname);
		tblrow.addView(field,800,LayoutParams.WRAP_CONTENT);
		
		return tblrow;
	}
	
	// Makes a 500 px wide menu button tagged with the key that initgameView uses to attach its
	// listener.
	private Button newGameBT(String text,String tag){
		Button bt = new Button(GameActvity.this);
		bt.setTextColor(Color.BLACK);
		bt.setTextSize(18);
		bt.setText(text);
		bt.setTag(tag);
		bt.setWidth(500);
		return bt;
	}
    
    @Override
	protected void onResume() {
		super.onResume();
		// Each lifecycle callback calls super first and then forwards the same event to the SDK
		// manager with this activity.
		BtOneSDKManager.getInstance().onResume(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		BtOneSDKManager.getInstance().onPause(this);
	}



	@Override
	protected void onStart() {
		super.onStart();
		BtOneSDKManager.getInstance().onStart(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BtOneSDKManager.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The log line after forwarding only marks that stop ran.
		BtOneSDKManager.getInstance().onStop(this);
		Log.d(BtsdkLog.TAG, "onStop0====----------------------------------->?");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// The result codes and data are passed to the manager unchanged after super handles them.
		BtOneSDKManager.getInstance().onActivityResult(this, requestCode,
				resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded unchanged after super handles them.
		BtOneSDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Killing the process after super.onDestroy ends the whole app, so no state held in it,
		// including the SDK singleton, outlives this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}

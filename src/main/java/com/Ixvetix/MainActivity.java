/*
 * Hosts the whole app inside one WebView that starts on the home page, with a row of bottom
 * buttons that check connectivity before loading a page or opening a menu of links. Pages whose
 * host is not the site's base host are stopped and passed to an external viewer, while load errors
 * switch to a bundled failure page and a connect panel that retries the failed address. After each
 * page finishes, injected JavaScript sends the page markup to processHTML, which sets the static
 * mStatus flag that onAccount reads to offer either sign-in or sign-out. Every handler relies on
 * the views and the connection detector that onCreate assigns.
 */
package com.Ixvetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.helper.ParseUtils;
import com.parse.ParseAnalytics;

import java.util.Locale;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
 
	WebView webView;
	/**
	 * Bare host with no scheme. The URL fields below are built from it once, when the class is
	 * initialised, so reassigning it later leaves them unchanged, while isSiteUrl and the search
	 * path read it on each call.
	 */
	public static String BASE_URL = "webapp.example";
	public static String	HOME_URL = "https://" + BASE_URL + "/mobilev1/home";
	public static String	LOGIN_URL = "https://" + BASE_URL + "/mobile/signin";
	public static String	LOGOUT_URL = "https://" + BASE_URL + "/mobile/logout";
	public static String	SEARCH_URL = "https://" + BASE_URL + "/mobile/search";
	public static String	MYACCOUNT_URL = "https://" + BASE_URL + "/mobile/myaccount";
	/**
	 * Uses http and a subdomain of the base host; isSiteUrl checks only the host, so this page
	 * still stays inside the WebView.
	 */
	public static String	TERMS_URL = "http://app." + BASE_URL + "/terms-of-service"; 
	
	 /**
	  * Held so the anonymous listeners can pass the activity to Toast, because inside them this
	  * refers to the listener.
	  */
	 Context mContext = this;
    
	EditText ed_search_txt;
	Button clear_leads;
	
	ImageButton button1;
	ImageButton mLogo;
	Button mConnect;
	
	LinearLayout mLinearButtons;
	LinearLayout mLinearConnect;
	
	LinearLayout mHome;
	LinearLayout mCategory;
	LinearLayout mSearch;
	LinearLayout mAccount;
	LinearLayout mMore;
	/**
	 * Static, so it is shared by every instance and starts at 0, meaning onAccount offers Sign In
	 * until a loaded page reports otherwise.
	 */
	public static int mStatus;
	ConnectionDetector mConnectionDetector;
	
	/**
	 * Lower-cased copy of the search box, refreshed after every edit and read when the keyboard's
	 * search action fires.
	 */
	String mSearchText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
		
	    ParseUtils.verifyParseConfiguration(this);

		ParseAnalytics.trackAppOpenedInBackground(getIntent());
		
		
		mConnectionDetector = new ConnectionDetector(this);
		
		ed_search_txt = findViewById(R.id.id_leadsearch);
		clear_leads = findViewById(R.id.id_clear_leads);
		
		mLogo = findViewById(R.id.logo);
		
		mConnect = findViewById(R.id.btnConnect);
		
		
		mLinearButtons = findViewById(R.id.linearLayout1);
		mLinearConnect = findViewById(R.id.linearLayout2);
		
		
		mHome = findViewById(R.id.home_linear);
		mCategory = findViewById(R.id.category_linear);
		mSearch = findViewById(R.id.search_linear);
		mAccount = findViewById(R.id.account_linear);
		mMore = findViewById(R.id.more_linear);
		
		mLogo.setVisibility(View.VISIBLE);
		
	     webView = findViewById(R.id.webView);
	     webView.getSettings().setJavaScriptEnabled(true);
	     webView.getSettings().setLoadWithOverviewMode(true);
	     // The name HTMLOUT must match the object that the script injected in onPageFinished
	     // calls, or processHTML never runs.
	     webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
	     webView.getSettings().setDomStorageEnabled(true);
	     // Clearing the cache before the first load makes each launch fetch fresh pages.
	     webView.clearCache(true);
	    webView.loadUrl(HOME_URL);
	     
	 
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
      	  	public void onPageStarted(WebView view, String url, Bitmap favicon) {
				 super.onPageStarted(view, url, favicon);

		    	 // Only the host decides: any scheme or path on the base host or one of its
		    	 // subdomains keeps loading in place.
		    	 if (isSiteUrl(url))
		    	  { 
		    	     
		    	    System.out.println("equal");
		    	  }
		    	  else 
		    	  {

		    		  // Pages outside the site are handed to an external viewer
		    		  if (!url.equals("file:///android_asset/networkfail.html")) { 
		    			  // Stopping first keeps the outside page out of the WebView. If no app
		    			  // can handle the intent, startActivity throws and the catch only prints
		    			  // the trace, so nothing opens.
		    			  webView.stopLoading();
		    		  	Uri myUri = Uri.parse(url);
		    		  	Intent intent = new Intent(Intent.ACTION_VIEW);              
		    		  	intent.setData(myUri);

		    			try{
		                      System.out.println("page start");
		                      startActivity(intent);
		                     }catch(Exception e){
		                      e.printStackTrace();
		                     }
		    		  }
		    		  
		    	  }
			    
			    	 
		            
            }
			

			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Runs script in the finished page that passes its markup, wrapped in head tags,
				// to processHTML; this is the only source of the sign-in state.
				webView.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				
			}
			


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description,failingUrl);
				System.out.println("error");
				// The bundled page is exempt from the external hand-off in onPageStarted, so it
				// loads in place.
				webView.loadUrl("file:///android_asset/networkfail.html");
				
				mLinearButtons.setVisibility(View.GONE);
				mLinearConnect.setVisibility(View.VISIBLE);
				
				
				
				// A fresh listener is set on every error so that Connect retries the latest failed
				// address and restores the buttons only once the network is back.
				mConnect.setOnClickListener(new OnClickListener() {
					
					
					
					public void onClick(View v) {
						
						if (mConnectionDetector.isConnectingToInternet()) {
							
							webView.loadUrl(failingUrl);
							mLinearButtons.setVisibility(View.VISIBLE);
							mLinearConnect.setVisibility(View.GONE);
						}else {
							Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
						}
						
						
						
					}
				} );
			}
		});
		
		// Chooses the starting panel: the navigation buttons when online, otherwise the connect
		// panel with a toast.
		if (mConnectionDetector.isConnectingToInternet()) {
			
			mLinearButtons.setVisibility(View.VISIBLE);
			mLinearConnect.setVisibility(View.GONE);
			
		}else {
			Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
			mLinearButtons.setVisibility(View.GONE);
			mLinearConnect.setVisibility(View.VISIBLE);
			
			
		}
		
		
		
		// Each bottom button follows the same pattern: it loads or opens its menu only when
		// online, and otherwise just shows the connect toast.
		mHome.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if (mConnectionDetector.isConnectingToInternet()) {
					
					onHome(v); 
					
				}else {
					Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
		mCategory.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if (mConnectionDetector.isConnectingToInternet()) {
					
					onCategory(v); 
					
					
				}else {
					Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
		mSearch.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if (mConnectionDetector.isConnectingToInternet()) {
					
					onSearch(v); 
					
					
				}else {
					Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		
		mAccount.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if (mConnectionDetector.isConnectingToInternet()) {
					
					onAccount(v); 
				}else {
					Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mMore.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if (mConnectionDetector.isConnectingToInternet()) {
					
					onMore(v); 
				}else {
					Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		ed_search_txt.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
				// Lower-casing uses the device locale, so the query text can differ between
				// locales.
				mSearchText = ed_search_txt.getText().toString().toLowerCase(Locale.getDefault());
				
			}
		});
		
		
		ed_search_txt
		.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				boolean bHandled = false;
				
				// Other editor actions return false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					
					if (mConnectionDetector.isConnectingToInternet()) {
					
						// Uri.encode escapes the term, so "red shoes" becomes "red%20shoes"; an
						// empty box loads the path ending in "all/".
						webView.loadUrl("https://" + BASE_URL + "/mobilesearch/term/all/" + Uri.encode(mSearchText));
						bHandled = true;
					}else {
						Toast.makeText(mContext, R.string.connect, Toast.LENGTH_SHORT).show();
					}		
			
					
				}
				// True only when the search was actually loaded; when offline the action is
				// reported unhandled.
				return bHandled;
			}
		});
		
		
		clear_leads.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				ed_search_txt.setText("");
				
			}
		});
		
	}
	
	public void onHome(View v){
		
		webView.loadUrl(HOME_URL);
	}
	
	public void onSearch(View v){
		
		 webView.loadUrl(SEARCH_URL);
	}
	
	public void onCategory(View v){
		
		// Slugs are matched to the dialog labels by position, so both arrays must keep the same
		// order and length; tapping the third label, Beauty, loads the beauty featured page.
		String [] sURL =  {"fashion", "men", "beauty", "home", "travel", "technology", 
				"celebrity", "food", "sports", "hobbies", "cars", "family"};
		
		Dialog dialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("Choose a category")
		.setNegativeButton("Cancel", null)
		.setItems(new String[] { "Women's Fashion","Men's Fashion", "Beauty","Home","Travel","Tech and Gear","Celebrity Style",
				"Food","Health and Fitness","Hobbies and DIY","Cars and Bikes","Family and Kids" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int position) {
				String sUrlPath = "https://webapp.example/mobilev1pages/category/"+ sURL[position] + "/featured";
				
				webView.loadUrl(sUrlPath);
			}
		}).create();
		dialog.show();
	}
	
	public void onMore(View v){
		
		// Same positional pairing with the six labels below. Addresses off the base host are
		// passed to an external viewer by onPageStarted, while the blog and about pages stay in
		// the WebView.
		String [] sURL =  {"https://www.facebook.com/exampleapp", 
				"https://twitter.com/goexampleapp", 
				"https://instagram.com/exampleapp/", 
				"https://www.pinterest.com/exampleapp/", 
				"http://app.webapp.example/blog", "http://app.webapp.example/"
				};
		
		Dialog dialog = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("More...")
		.setNegativeButton("Cancel", null)
		.setItems(new String[] {  "Facebook","Twitter", "Instagram",
				"Pinterest", "Blog", "About"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int position) {
				
				
				webView.loadUrl(sURL[position]);
			}
		}).create();
		dialog.show();
	}
	
	public void onAccount (View v) {
		
		
	    
		// Any value other than 1, including the starting 0, counts as signed out; the two menus
		// differ only in the middle entry, Sign In or Sign Out.
		if (mStatus != 1) {
			
			
			String [] sURL =  {MYACCOUNT_URL, LOGIN_URL, TERMS_URL};
			
			Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setTitle("Account...")
			.setNegativeButton("Cancel", null)
			.setItems(new String[] { "My Account","Sign In", "Terms of Service & Privacy Policy"
					}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int position) {
					
					webView.loadUrl(sURL[position]);
				}
			}).create();
			dialog.show();
						
			
		}else {

			String [] sURL =  {MYACCOUNT_URL, LOGOUT_URL, TERMS_URL};
			
			Dialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
			.setTitle("Account...")
			.setNegativeButton("Cancel", null)
			.setItems(new String[] { "My Account","Sign Out", "Terms of Service & Privacy Policy"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int position) {
					
					webView.loadUrl(sURL[position]);
				}
			}).create();
			dialog.show();
		}
		
	}
	
	
	
	/**
	 * Treats a null URL or one without a host, such as a file or javascript URL, as outside the
	 * site.
	 */
	private boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		String base = BASE_URL.toLowerCase(Locale.ROOT);
		// The leading dot stops hosts that only end with the same characters: a host made of "x"
		// plus the base fails, while "app." plus the base passes.
		return host.equals(base) || host.endsWith("." + base);
	}
	
	/**
	 * Returns true for an empty string, or when the URL matches a listed default or category
	 * featured page, ignoring case and one trailing slash; any other URL gives false.
	 */
	boolean isDefaultURL(String sUrl) {
		
		boolean bDefault = true;
		String[] sDefaults = { "https://webapp.example", "https://webapp.example/ideabook" ,
				"https://webapp.example/login" ,
				"https://webapp.example/search" ,
				"https://www.facebook.com/exampleapp", 
				"https://m.facebook.com/exampleapp",
				"https://twitter.com/goexampleapp" ,
				"https://mobile.twitter.com/goexampleapp",
				"https://instagram.com/exampleapp",
				"https://www.pinterest.com/exampleapp",
								
				"https://app.webapp.example/blog",
				"https://app.webapp.example/terms-of-service", "https://app.webapp.example" 
				};
		
		String [] sURLCat =  {"fashion", "beauty", "celebrity", "family", 
								"home",	"food", "travel",  "technology", 
								"sports","hobbies", "men", "cars"};
		
		if (!sUrl.equalsIgnoreCase("")) 
		{

			for (int i = 0; i < sDefaults.length; i = i + 1) {
				if (sUrl.equalsIgnoreCase(sDefaults[i])
						|| sUrl.equalsIgnoreCase(sDefaults[i] + "/")) 
				{
					bDefault = true;
					return bDefault;
				}
			}
			
			// Category pages are rebuilt from the slugs, the same set onCategory uses, so the two
			// lists need to stay in step.
			for (int i = 0; i < sURLCat.length; i = i + 1) {
				String sUrlCat = "https://webapp.example/mobilev1pages/category/"+ sURLCat[i] + "/featured";
				
				if (sUrl.equalsIgnoreCase(sUrlCat) || sUrl.equalsIgnoreCase(sUrlCat + "/")) {

					bDefault = true;
					return bDefault;
				}
			}
			
			bDefault = false;
		}
		return bDefault;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back steps through the WebView's history first; only when there is none does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) 
		{

			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
		
	}
	
	 /**
	  * Instances are reached only through the HTMLOUT name registered in onCreate, and they write
	  * the activity's shared mStatus.
	  */
	 class MyJavaScriptInterface
		{ 
	        // Reads the sign-in state from the character following "id = " in the page; a page without it leaves the state as it is
	        @JavascriptInterface 
	        public void processHTML(String html)
	        {
	        	if (html.lastIndexOf("id = ") < 0) {
	        		return;
	        	}
       	 // Reads the character five places after the last "id = ", just past the space: "id = 0"
       	 // sets mStatus to 0 (signed out), and any other character, such as "id = 7", sets it to
       	 // 1.
       	 if (html.charAt(html.lastIndexOf("id = ")+5) == '0') 
 			{ 
 				
       		System.out.println("data is zero"+ html.charAt(html.lastIndexOf("id = ")+5));
       		Log.i("html data", "length " + html.length());
       		mStatus = 0;
 			} 
 			else
       		{
 				
 				System.out.println("data is not zero");
       	    System.out.println("data is "+ html.charAt(html.lastIndexOf("id = ")+5));
       	 Log.i("html data", "length " + html.length());
       	    mStatus = 1;
       	 	}
       	 
	        }
	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Destroying the WebView releases its resources once the activity goes away.
		if (webView != null) {
			webView.destroy();
		}

	}

}

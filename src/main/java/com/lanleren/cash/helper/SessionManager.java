/*
 * Wraps one private SharedPreferences file holding the login flag, user and sponsor ids, and
 * several flags and counters. Every setter writes through the single editor made in the
 * constructor and calls commit, which writes to disk before returning, so a later getter sees the
 * value. Each getter supplies its own default for a key never written, and clear removes every key
 * at once.
 */
package com.lanleren.cash.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
	
	private static String TAG = SessionManager.class.getSimpleName();
	
	// Shared Preferences
    SharedPreferences pref;
     
    // Editor for Shared preferences
	SharedPreferences.Editor editor;
	 
	// Context
	Context _context;
	 
	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	
	// Shared preferences file name
	private static final String PREF_NAME      	= "TwangoAdmin";
	// All Shared Preferences Keys
	private static final String KEY_IS_LOGGED_IN 	= "isLoggedIn";
    private static final String KEY_USERNAME 	= "username";
    private static final String KEY_USERID 		= "userId";
	private static final String KEY_REFER_ID 		= "refer_id";
	private static final String KEY_SIZE 		= "size";
    private static final String KEY_WELCOME     = "welcome";
    private static final String KEY_RATING     = "rating";
    private static final String KEY_CHALLENGE_COMPLETE     = "challenge";
    private static final String KEY_S_NAME       = "sponsor_name";
    private static final String KEY_S_MOBILE       = "sponsor_mobile";
    private static final String KEY_S_ID       = "sponsor_id";
    private static final String KEY_IS_OPEN       = "is_open";
    private static final String KEY_GCM_UPDATED_DATE ="gcm_updated_date";
	    
    
    // Constructor
    public SessionManager(Context context){
        this._context = context;
        // getSharedPreferences returns the same shared object for the same file name within the
        // process, so separate instances see each other's commits.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    
    
     /**
      * Set login status
      */
     public void setKeyIsLoggedIn(Boolean flag) {  
         // Storing isLoggedIn boolean in preferences
         editor.putBoolean(KEY_IS_LOGGED_IN, flag);  
         // commit blocks the calling thread on disk I/O and returns whether the write succeeded;
         // this and every other setter ignore that result.
         editor.commit();
     }
     
     /**
      * Set User id
      */
     public void setKeyUserid(String userId) {  
         // Storing userId in preferences
         editor.putString(KEY_USERID, userId);  
         editor.commit();
     }

     /**
      * Set Username
      */
     public void setKeyUsername(String username) {
         // Storing username in preferences
         editor.putString(KEY_USERNAME, username);
         editor.commit();
     }


    public void setKeyReferId(String refer_id) {
        // Storing refer_id in preferences
        editor.putString(KEY_REFER_ID, refer_id);
        editor.commit();
    }
    public void setKeyChallengeComplete(boolean challenge) {
        // Storing challenge flag in preferences
        editor.putBoolean(KEY_CHALLENGE_COMPLETE, challenge);
        editor.commit();
    }


    public void setKeySize(int size) {
        // Storing size in preferences
        editor.putInt(KEY_SIZE, size);
        editor.commit();
    }
	 public void setKeyWelcome(Boolean welcome) {
		        // welcome is a Boolean object unboxed by putBoolean, so passing null throws
		        // NullPointerException; setKeyIsLoggedIn and setRating behave the same.
		        editor.putBoolean(KEY_WELCOME, welcome);
		        editor.commit();
	    }

    public void setRating(Boolean rating) {
        editor.putBoolean(KEY_RATING, rating);
        editor.commit();
    }
    public void setKeySName(String s_name) {
        // Storing sponsor name in preferences
        editor.putString(KEY_S_NAME, s_name);
        editor.commit();
    }

    public void setKeySMobile(String s_mob) {
        // Storing sponsor mobile in preferences
        editor.putString(KEY_S_MOBILE, s_mob);
        editor.commit();
    }

    public void setKeySId(String s_id) {
        // Storing sponsor id in preferences
        editor.putString(KEY_S_ID, s_id);
        editor.commit();
    }


    public void setKeyIsOpen(int is_open) {
        // Storing is_open in preferences
        editor.putInt(KEY_IS_OPEN, is_open);
        editor.commit();
    }

    public void setKeyGcmUpdatedDate(String gcm_udate) {
        // Storing gcm updated date in preferences
        editor.putString(KEY_GCM_UPDATED_DATE, gcm_udate);
        editor.commit();
    }

	/**
     * Get Login State
     */
   public Boolean getKeyIsLoggedIn(){
       // False until setKeyIsLoggedIn stores a value, and again after clear.
       return pref.getBoolean(KEY_IS_LOGGED_IN, false);
   }
   
   /**
    * Get User id
    */
  public String getKeyUserid(){
      // Null when unset, while getKeyUsername and getKeyReferId return an empty string instead.
      return pref.getString(KEY_USERID, null);
  }
   
  /**
   * Get Username
   */
 public String getKeyUsername(){
     return pref.getString(KEY_USERNAME, "");
 }

    public String getKeyReferId() {
        return pref.getString(KEY_REFER_ID, "");
    }
 public boolean getChallengeComplete(){
     return pref.getBoolean(KEY_CHALLENGE_COMPLETE, false);
 }
    public int getKeySize() {
        // Falls back to 5 when setKeySize was never called.
        return pref.getInt(KEY_SIZE, 5);
    }

	public boolean getWelcome(){
		return pref.getBoolean(KEY_WELCOME, false);
		}

    public boolean getRating(){
        return pref.getBoolean(KEY_RATING, false);
    }

    public String getKeySName() {
        return pref.getString(KEY_S_NAME, null);
    }

    public String getKeySMobile() {
        return pref.getString(KEY_S_MOBILE, null);
    }
    public String getKeySId() {
        // Defaults to the string 0, not null, when no sponsor id was stored.
        return pref.getString(KEY_S_ID, "0");
    }
    public int getIsOpen() {
        // Returns 111111 when setKeyIsOpen was never called.
        return pref.getInt(KEY_IS_OPEN, 111111);
    }
    public String getKeyGcmUpdatedDate() {
        return pref.getString(KEY_GCM_UPDATED_DATE, null);
    }
     /**
     * Clear session details or logout
     */
    public void clear(){
    	// Wipes every key in the file, including login flag and user id, so all getters return
    	// their defaults afterwards.
    	editor.clear();
        editor.commit();
    }


}

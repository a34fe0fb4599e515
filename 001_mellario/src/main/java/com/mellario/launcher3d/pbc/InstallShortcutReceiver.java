/*
 * Handles broadcasts that ask the launcher to place app shortcuts on its desktop. A request
 * arrives as one shortcut, as a single broadcast carrying parallel arrays, or as a numbered series
 * of broadcasts that are gathered per package until the last step arrives. Each shortcut is tried
 * on the home screen first and then on screens alternating outwards, and placed in the first free
 * 1x1 cell. Requests are held in a static queue while the queue flag is set or the grid size is
 * not yet positive, and run later by flushInstallQueue. All queues, maps and the batch list are
 * static and shared across broadcasts, and each outcome ends in a toast.
 */
package com.mellario.launcher3d.pbc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the queue and the step maps outlive a single receiver instance and
 * are shared by every broadcast the process handles.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {
	
    private static final boolean DEBUG = true;
    private static final String TAG = "InstallShortcutReceiver";
	
    /** Action for installing a shortcut */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";    
    /** Extra telling whether a duplicate shortcut may be added */
    static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    /** Extra for the shortcut intent array */    
    protected static final String EXTRA_SHORTCUT_INTENT_ARRAY = "com.mellario.launcher3d.extra.shortcut.array.INTENT";
    /** Extra for the shortcut name array */    
    protected static final String EXTRA_SHORTCUT_NAME_ARRAY = "com.mellario.launcher3d.extra.shortcut.array.NAME";	
    /** Extra for the shortcut icon array */    
    protected static final String EXTRA_SHORTCUT_ICON_ARRAY = "com.mellario.launcher3d.extra.shortcut.array.ICON";	
    /** Extra for the shortcut icon resource array */    
    protected static final String EXTRA_SHORTCUT_ICON_RESOURCE_ARRAY = "com.mellario.launcher3d.extra.shortcut.array.ICON_RESOURCE";	
    /** Extra for the shortcut total step number */
    protected static final String EXTRA_SHORTCUT_TOTAL_NUMBER = "com.mellario.launcher3d.extra.shortcut.totalnumber";
    /** Extra for the shortcut step number */
    protected static final String EXTRA_SHORTCUT_STEP_NUMBER = "com.mellario.launcher3d.extra.shortcut.stepnumber";
	
    /** Preferences used for newly added apps and related types */
    public static final String NEW_APPS_LIST_KEY = "apps.new.list";
    /**
     * Stagger and bounce timings in milliseconds; nothing in this class reads them.
     */
    public static final int NEW_SHORTCUT_STAGGER_DELAY = 75;
    public static final int NEW_SHORTCUT_BOUNCE_DURATION = 450;

	/**
	 * Outcome codes written into result[0] by installShortcut; the ARRAY codes are used only to
	 * pick the batch wording of toast messages. A fresh result array holds 0, which equals
	 * INSTALL_SHORTCUT_SUCCESSFUL.
	 */
	public static final int INSTALL_SHORTCUT_SUCCESSFUL = 0;
	public static final int INSTALL_SHORTCUT_IS_DUPLICATE = -1;
	public static final int INSTALL_SHORTCUT_NO_SPACE = -2;
	public static final int INSTALL_SHORTCUT_ADD_FAIL = -3;
	public static final int INSTALL_SHORTCUTARRAY_SUCCESSFUL = -4;
	public static final int INSTALL_SHORTCUTARRAY_ADD_FAIL = -5;
	public static final int INSTALL_SHORTCUTARRAY_IS_DUPLICATE = -6;
	
	/**
	 * Preference key for the screen whose new-apps list is stored under NEW_APPS_LIST_KEY.
	 */
	public static final String NEW_APPS_PAGE_KEY = "apps.new.page";	
    /**
     * Requests held back while the queue flag is set or the grid size is unknown; each is
     * processed and then removed, in arrival order, by flushInstallQueue.
     */
    private static ArrayList<PendingInstallShortcutInfo> mInstallQueue 
    				= new ArrayList<PendingInstallShortcutInfo>();
	
	/**
	 * Per-package state for multi-step requests, keyed by the data URI's scheme-specific part
	 * (null when a broadcast has no data URI): the expected total, the last step seen, and the
	 * collected broadcasts indexed by step minus one.
	 */
	private static Map<String, Integer> sName2TotalNumberMap = new HashMap<String,Integer>();
	private static Map<String, Integer> sName2StepNumberMap = new HashMap<String,Integer>();
	private static Map<String, Intent[]> sName2IntentArrayMap = new HashMap<String,Intent[]>();
	/**
	 * When true, every incoming request is queued instead of processed.
	 */
	private static boolean mUseInstallQueue = false;
	/**
	 * Shortcuts added during the current broadcast or flush. findEmptyCell marks their cells as
	 * taken, because the item list it receives is read once before the batch starts. Cleared at
	 * the start of each broadcast and each flush.
	 */
	private static ArrayList<ItemInfo> sItemsAddingToDatabase = new ArrayList<ItemInfo>();
	
    public static final String SHORTCUT_MIMETYPE =	
        "com.android.launcher/shortcut";

	
	/**
	 * One deferred request: the raw broadcast intent (later passed to the model's addShortcut),
	 * the resolved name and the intent the shortcut launches.
	 */
	public static class PendingInstallShortcutInfo {
		Intent data;
		String name;
		Intent launchIntent;
		
		public PendingInstallShortcutInfo(Intent rawData, String shortcutName, Intent shortcutIntent) {
			data = rawData;
			name = shortcutName;
			launchIntent = shortcutIntent;
		}
	}

   /**
    * Only INSTALL_SHORTCUT broadcasts are handled, and only when the current style enables
    * shortcut installing. A non-empty intent-array extra selects the array path; otherwise a
    * total-number extra of 1 or more selects the step path, and the default of 0 selects the
    * single path.
    */
   @Override
    public void onReceive(Context context, Intent data) {
        Log.d(TAG, "onReceive: received intent action: " + data.getAction());
        
        if (LauncherApplication.getInstance().getStyle().getLauncherApplication().installShortcutIsEnable() && 
        		ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
        	// clean the contents list when handling a new shortcut message
        	sItemsAddingToDatabase.clear();
        	// always check whether has EXTRA_SHORTCUT_INTENT_ARRAY 
        	Parcelable[] intentArray = data.getParcelableArrayExtra(EXTRA_SHORTCUT_INTENT_ARRAY);
        	if (intentArray != null && intentArray.length != 0) {
        		installShortcutArray(context, data);
        	} else {        	    	
        		// check whether is a multi-shortcut split
        		int totalNumber = data.getIntExtra(EXTRA_SHORTCUT_TOTAL_NUMBER, 0);
        		if(totalNumber < 1) {
        			installShortcutSingle(context, data);
        		}
        		else {
        			installShortcutStep(context, data);
        		}
        	}
        }
    }
    
    /**
     * Installs one shortcut described by the standard shortcut extras. A missing launch intent
     * drops the request. A missing name falls back to the label of the target activity, and the
     * request is dropped if that activity cannot be found. The installing count is raised by one
     * before processing.
     */
    private static void installShortcutSingle(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return;
        }

        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (name == null) {
            try {
                PackageManager pm = context.getPackageManager();

                ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
                name = info.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
        }
        
        if (DEBUG) Log.d(TAG, "installShortcutSingle: data = " + data + ", name = " + name + ", intent = " + intent);
        
        // Grid sizes of zero or below mean the model has not yet reported its layout, so no cell
        // could be found yet; the request waits in the queue instead.
        if (InstallShortcutReceiver.mUseInstallQueue || 
        		LauncherModel.getCellCountX() <= 0 || LauncherModel.getCellCountY() <= 0) {
        		InstallShortcutReceiver.mInstallQueue.add(new 
								InstallShortcutReceiver.PendingInstallShortcutInfo(data, name, intent));
            	if (DEBUG) Log.d(TAG,"installShortcutSingle: Add the install process into queue " 
            						+ InstallShortcutReceiver.mInstallQueue.size());
        		return;
        }
        InstallShortcutHelper.increaseInstallingCount(1);
        InstallShortcutReceiver.processInstallShortcut(context, 
								new InstallShortcutReceiver.PendingInstallShortcutInfo(data, name, intent));

        return;
    }
    
	/**
	 * Collects one step of a multi-broadcast request. Example with total 3: steps 1, 2 and 3 fill
	 * slots 0, 1 and 2, and step 3 triggers the install of all three. If step 2 never arrived,
	 * step 3 finds a null slot, clears the package's state and installs nothing. The step number
	 * must lie in 1..total, otherwise the broadcast is ignored.
	 */
	private static void installShortcutStep(Context context, Intent data) {
		// get intent
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
        	Log.e(TAG, "installShortcutStep: Intent is null!");
            return;
        }	
        // get total number
        int totalNumber = data.getIntExtra(EXTRA_SHORTCUT_TOTAL_NUMBER, 0);
        if(totalNumber < 1){
        	Log.e(TAG, "installShortcutStep: total number is smaller than 1!");
        	return;
        }
        // get step number
        int stepNumber = data.getIntExtra(EXTRA_SHORTCUT_STEP_NUMBER, 0);
        if(stepNumber < 1 || stepNumber > totalNumber) {
        	Log.e(TAG, "installShortcutStep: Step number is wrong!");
        	return;
        }
        String _name = null;
        Uri uri = data.getData();
        // Without a data URI, _name stays null and serves as the map key; HashMap allows a null
        // key.
        if (uri != null) {
            _name = uri.getEncodedSchemeSpecificPart();
            if (_name == null) {            	
            	if (DEBUG) Log.d(TAG, "installShortcutStep: Package name is null!");
            	return;
            }
        }
        
        // a changed total restarts the collection for this package
        if (sName2TotalNumberMap.containsKey(_name) 
        		&& sName2TotalNumberMap.get(_name) != totalNumber) {
        	Intent[] intentArray = new Intent[totalNumber];
        	sName2IntentArrayMap.put(_name, intentArray);
        	sName2StepNumberMap.put(_name, 0);
        }

        sName2TotalNumberMap.put(_name, totalNumber);
       
        if(!sName2IntentArrayMap.containsKey(_name)) {
        	Intent[] intentArray = new Intent[totalNumber];
        	sName2IntentArrayMap.put(_name, intentArray);
        	sName2StepNumberMap.put(_name, 0);
        }      

        // Stores the whole broadcast, not only its launch intent, because
        // processInstallShortcutArray reads the name and launch intent from each element's extras.
        sName2IntentArrayMap.get(_name)[stepNumber-1] = data;
        sName2StepNumberMap.put(_name, stepNumber);
        
        if (DEBUG) Log.d(TAG, "installShortcutStep: data = " + data + ", name = " + _name + ", intent = " + intent
        								+ ", total number = "+ totalNumber + ", step = " + stepNumber);

		// In queue mode each step is queued as its own single install and the method returns
		// before the completion check. Its part stays in the maps, which are not cleared on this
		// path.
		if (InstallShortcutReceiver.mUseInstallQueue || 
        		LauncherModel.getCellCountX() <= 0 || LauncherModel.getCellCountY() <= 0) {
			String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);			
			if (name == null) {
			    try {
			        PackageManager pm = context.getPackageManager();
			
			        ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
			        name = info.loadLabel(pm).toString();
			    } catch (PackageManager.NameNotFoundException e) {
                    Log.d(TAG, "installShortcutStep: Activity name is not found!");
					return;
			    }
			}

			InstallShortcutReceiver.PendingInstallShortcutInfo _pendingInfo 
							= new InstallShortcutReceiver.PendingInstallShortcutInfo(data, name, intent);
			InstallShortcutReceiver.mInstallQueue.add(_pendingInfo);        		     	
        	return;
        }
        else {
       		// Only the final step triggers installing. Earlier steps just record their part.
       		if(stepNumber == totalNumber) {
				if (DEBUG) Log.d(TAG, "installShortcutStep: Hit the total and start to install shortcut array!");
            	Intent[] intentArray = sName2IntentArrayMap.get(_name);
				for(Intent eachIntent : intentArray){
					if(eachIntent == null){
						Log.e(TAG, "installShortcutStep: IntentArray has null intent!");
        				InstallShortcutReceiver.clearMaps(_name);
						return;
					}
				}
                // The count is raised by the number of collected parts before they are processed,
                // and the package's maps are cleared afterwards so a later series starts empty.
                InstallShortcutHelper.increaseInstallingCount(intentArray.length);
				InstallShortcutReceiver.processInstallShortcutArray(context, intentArray);
        		InstallShortcutReceiver.clearMaps(_name);
                return;
    		}
       }
       
        return;
    }
	
	/**
	 * Drops all step-collection state for one package key.
	 */
	private static void clearMaps(String name) {
		sName2TotalNumberMap.remove(name);
		sName2IntentArrayMap.remove(name);
		sName2StepNumberMap.remove(name);
	}

	/**
	 * Installs shortcuts given as parallel arrays in one broadcast. The name array may be absent,
	 * in which case each name falls back to its activity label. Icon and icon-resource arrays are
	 * optional but must match the intent count. Any size mismatch, null intent or unresolvable
	 * label aborts the whole batch before anything is installed or queued.
	 */
	private static void installShortcutArray(Context context, Intent data) {
		Intent[] dataArray;
		// get intent array
		Parcelable[] intentArray = data.getParcelableArrayExtra(EXTRA_SHORTCUT_INTENT_ARRAY);
        // get name array
		String[] nameArray = data.getStringArrayExtra(EXTRA_SHORTCUT_NAME_ARRAY);
		Parcelable[] iconArray = data.getParcelableArrayExtra(EXTRA_SHORTCUT_ICON_ARRAY);
		Parcelable[] iconResourceArray = data.getParcelableArrayExtra(EXTRA_SHORTCUT_ICON_RESOURCE_ARRAY);
		int size = intentArray.length;
		if (nameArray == null) {
			nameArray = new String[size];
		}
		 
		if (nameArray.length != size) {
			if (DEBUG) Log.e(TAG, "installShortcutArray: intent array and name array have different size!");
			return;
		}

		for (int i = 0; i < size; i++) {
			if((Intent)intentArray[i] != null) {
				if(nameArray[i] == null) {
					try {
				        PackageManager pm = context.getPackageManager();
				        ActivityInfo info = pm.getActivityInfo(((Intent)intentArray[i]).getComponent(), 0);
				        nameArray[i] = info.loadLabel(pm).toString();
				    } catch (PackageManager.NameNotFoundException e) {				    	
				    	return;
				    }
				}
			}
			else {
				if(DEBUG) Log.e(TAG, "installShortcutArray: intent is null with " + i);
				return;
			}
		}
		
		if((iconArray != null) && (iconArray.length != size)) {
			if(DEBUG) Log.e(TAG, "installShortcutArray: icon array is not null but the size not match!");
			return;
		}
		
		if((iconResourceArray != null) && (iconResourceArray.length != size)) {
			if(DEBUG) Log.e(TAG, "installShortcutArray: icon resource array is not null but the size not match!");
			return;
		}		
		
		// Computed once so every entry of the batch goes the same way: all queued, or all
		// processed together below.
		boolean launcherNotLoaded = LauncherModel.getCellCountX() <= 0 || LauncherModel.getCellCountY() <= 0;
        
		// Each entry is rewritten as a single-shortcut intent using the standard extras. Such an
		// intent carries no duplicate extra, so the later duplicate checks fall back to their
		// default of true.
		dataArray = new Intent[size];
		for (int  p = 0; p < size; p++) {
			String name = nameArray[p];			
			Intent _intent = new Intent();
			_intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);		
        	_intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, (Intent)intentArray[p]);
        	
        	if(iconArray != null) {
        		_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconArray[p]);
        	}  				
        	
        	if(iconResourceArray != null) {
        		_intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResourceArray[p]);
        	}      				
			
			// Queued entries keep the rebuilt intent as their raw data, so a later flush handles
			// them exactly like single broadcasts.
			if (InstallShortcutReceiver.mUseInstallQueue || launcherNotLoaded) {
        		if(DEBUG) Log.d(TAG, "installShortcutArray: Add into Install Queue!");
				InstallShortcutReceiver.PendingInstallShortcutInfo _pendingInfo 
								= new InstallShortcutReceiver.PendingInstallShortcutInfo(
										_intent, name, (Intent)intentArray[p]);
				InstallShortcutReceiver.mInstallQueue.add(_pendingInfo);
	        }
			dataArray[p] = _intent;
		}
		
		if (!InstallShortcutReceiver.mUseInstallQueue && !launcherNotLoaded) {
	        InstallShortcutHelper.increaseInstallingCount(dataArray.length);
			InstallShortcutReceiver.processInstallShortcutArray(context, dataArray);
		}
		
		return;
	}
	
	/**
	 * Makes all later requests wait in mInstallQueue until disableAndFlushInstallQueue is called.
	 */
	public static void enableInstallQueue() {
		InstallShortcutReceiver.mUseInstallQueue = true;
	}
	
	/**
	 * The flag is cleared before the flush, so requests that arrive afterwards are processed
	 * directly rather than added to a queue that is being emptied.
	 */
	public static void disableAndFlushInstallQueue(Context context) {
		InstallShortcutReceiver.mUseInstallQueue = false;
		InstallShortcutReceiver.flushInstallQueue(context);
	}
	
	/**
	 * Raises the installing count by the whole queue size at once, then processes each pending
	 * request in order and removes it right after, so the queue ends empty. sItemsAddingToDatabase
	 * is cleared first, so cell checks see only the shortcuts placed during this flush.
	 */
	public static void flushInstallQueue(Context p_context) {
		Iterator<PendingInstallShortcutInfo> iter = InstallShortcutReceiver.mInstallQueue.iterator();
        if (mInstallQueue.size() > 0) {
            InstallShortcutHelper.increaseInstallingCount(mInstallQueue.size());
        }
        sItemsAddingToDatabase.clear();
        while (iter.hasNext()) {
            InstallShortcutReceiver.processInstallShortcut(p_context, iter.next());

	        iter.remove();
        }
	}
	
	/**
	 * Places one pending shortcut and shows a toast for the outcome. The screen search and the
	 * model reads run while locked on the application object. No-space, duplicate and add-fail
	 * outcomes lower the installing count; a success leaves it unchanged here.
	 */
	protected static void processInstallShortcut(Context p_context, PendingInstallShortcutInfo p_pendingInfo) {
        SharedPreferences _SharedPrefs = PreferenceUtil.getSharedPreference();
        
        Intent data = p_pendingInfo.data;
        Intent intent = p_pendingInfo.launchIntent;
        String name = p_pendingInfo.name;
        if (DEBUG) Log.d(TAG, "processInstallShortcut pendingInfo = " + p_pendingInfo 
                        + ", data = " + data + ", intent = " + intent + ", name = " + name);
               

        LauncherApplication app = (LauncherApplication)p_context.getApplicationContext();
        final int[] result = new int[1];
        boolean found = false;
        synchronized (app) {
        	// The item list is read once and reused for every screen tried; installShortcut
        	// records new placements in sItemsAddingToDatabase so they still count as occupied.
        	ArrayList<ItemInfo> tmpItems = LauncherModel.getItemsInLocalCoordinates(p_context);
            boolean shortcutExist = LauncherModel.shortcutExists(p_context, name, intent);
            int _screenIndex = Settings.getHomeScreen();
            int scrn = Settings.getDesktopScreens();
            // try the home screen first, then alternate outwards to its neighbours
            for (int i = 0; i < scrn * 2 + 1 && found == false; i++ ) {
                int si = _screenIndex + (i % 2 == 1 ? 1 : -1) * (int) ((i / 2.0f + 0.5f));
                if (si >= 0 && si < scrn) {
                    found = 
                        installShortcut(
                                        p_context,
                    		        	data,						// data
                    		        	tmpItems,
                    					name, 						//shortcutName
                    			        intent, 					//launchIntent 
                    					si,
                    			        shortcutExist,
                    			        _SharedPrefs,
                    			        result);
                    
                    // installShortcut returns true on success and on a duplicate, both of which
                    // end the search. No space and add failure return false, so the next screen is
                    // tried and result[0] keeps the outcome of the last attempt.
                    if (found) {
                        break;
                    }
                }
            }
        }
        // The no-space message takes no name, while the duplicate and success messages are built
        // with the shortcut name.
        if (result[0] == INSTALL_SHORTCUT_NO_SPACE) {
            String message_format = 
                LauncherApplication.getInstance().getStyle()
                .getLauncherApplication().getInstallShortcutErr(INSTALL_SHORTCUT_NO_SPACE, "");
            Toast.makeText(p_context, message_format, Toast.LENGTH_SHORT).show();
        } else if (result[0] == INSTALL_SHORTCUT_IS_DUPLICATE) {
            String message_format = 
                LauncherApplication.getInstance().getStyle().getLauncherApplication()
            .getInstallShortcutErr(INSTALL_SHORTCUT_IS_DUPLICATE, name);
            Toast.makeText(p_context, message_format, Toast.LENGTH_SHORT).show();
        } else if (result[0] == INSTALL_SHORTCUT_SUCCESSFUL) {
            String message_format = 
                LauncherApplication.getInstance().getStyle().getLauncherApplication()
                .getInstallShortcutErr(INSTALL_SHORTCUT_SUCCESSFUL, name);
            Toast.makeText(p_context, message_format, Toast.LENGTH_SHORT).show();
        }
        if (result[0] == INSTALL_SHORTCUT_NO_SPACE || result[0] == INSTALL_SHORTCUT_IS_DUPLICATE
                || result[0] == INSTALL_SHORTCUT_ADD_FAIL) {
	        InstallShortcutHelper.decreaseInstallingCount(p_context, false);
        }
	}
	
	/**
	 * Places each rebuilt intent of a batch in turn, sorting indexes into success, add-fail,
	 * no-space and duplicate lists, then shows summary toasts. A failed entry lowers the
	 * installing count at once. Because the item list is read once, sItemsAddingToDatabase keeps
	 * later entries from taking cells already used in this batch.
	 */
	protected static void processInstallShortcutArray(Context p_context, Intent[] p_dataArray) {
        SharedPreferences _SharedPrefs = PreferenceUtil.getSharedPreference();		
		
        LauncherApplication app = (LauncherApplication)p_context.getApplicationContext();
        
        ArrayList<Integer> _success = new ArrayList<Integer>();
        ArrayList<Integer> _addFail = new ArrayList<Integer>();
        ArrayList<Integer> _noSpace = new ArrayList<Integer>();
        ArrayList<Integer> _duplicate = new ArrayList<Integer>();
        ArrayList<ItemInfo> tmpItems = LauncherModel.getItemsInLocalCoordinates(p_context);
        
        for (int j = 0; j < p_dataArray.length; j++) {
        	Intent data = p_dataArray[j];
        	Intent intent = p_dataArray[j].getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            String name = p_dataArray[j].getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            if (DEBUG) Log.d(TAG, "processInstallShortcutArray: data = " + data + ", intent = " + intent + ", name = " + name);
   	        
            final int[] result = new int[1];
            boolean found = false;
            synchronized (app) {
            	// With the duplicate extra absent or true, the existence check is skipped and the
            	// shortcut is treated as new.
            	boolean duplicate = data.getBooleanExtra(InstallShortcutReceiver.EXTRA_SHORTCUT_DUPLICATE, true);
            	boolean shortcutExists;
                if (duplicate) {
                	shortcutExists = false;
                } 
                else {
                	shortcutExists = LauncherModel.shortcutExists(p_context, name, intent);
                }
                
                int _screenIndex = Settings.getHomeScreen();
                int scrn = Settings.getDesktopScreens();
                // Same home-first, alternating screen order as in processInstallShortcut.
                for (int i = 0; i < scrn * 2 + 1 && found == false; i++ ) {
                    int si = _screenIndex + (i % 2 == 1 ? 1 : -1) * (int) ((i / 2.0f + 0.5f));
                    if (si >= 0 && si < scrn) {
					    found = 
					        InstallShortcutReceiver.installShortcut(
					                               p_context,
									               data,				// data
									               tmpItems,
									               name, 				//shortcutName
									               intent, 				//launchIntent 
									               si,
									               shortcutExists,
									               _SharedPrefs,
									               result);
					    if (found) {
					        break;
					    }
                    }
                }
            }
            
            switch (result[0]) {
	            case INSTALL_SHORTCUT_SUCCESSFUL:
	            	_success.add(j);
	            	break;	  
	            	
	            case INSTALL_SHORTCUT_NO_SPACE:
	            	_noSpace.add(j);
	    	        InstallShortcutHelper.decreaseInstallingCount(p_context, false);
	            	break;
	            	
	            case INSTALL_SHORTCUT_IS_DUPLICATE:
	            	_duplicate.add(j);
	    	        InstallShortcutHelper.decreaseInstallingCount(p_context, false);
	            	break;
	            	
	            case INSTALL_SHORTCUT_ADD_FAIL:
	            	_addFail.add(j);
	    	        InstallShortcutHelper.decreaseInstallingCount(p_context, false);
	            	break;
	            	
	            default:
	            	break;
            }
            if (DEBUG) Log.d(TAG, "processInstallShortcutArray: result is " + result[0]);
        }
        
        int countSuccess = _success.size();
        int countAddFail = _addFail.size();
        int countNoSpace = _noSpace.size();
        int countDuplicate = _duplicate.size();
        
        // One success names the shortcut; several successes report only the count through the
        // array success message.
        if(countSuccess == 1) {
        	StringBuilder messageSuccess = new StringBuilder();
        	String name = p_dataArray[_success.get(0).intValue()].getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        	String message_format = 
                LauncherApplication.getInstance().getStyle().getLauncherApplication()
                .getInstallShortcutErr(INSTALL_SHORTCUT_SUCCESSFUL, "");
        	messageSuccess.append(String.format(message_format, name));
			Toast.makeText(p_context, 
					messageSuccess.toString(), Toast.LENGTH_SHORT).show();        	
        }
        else if(countSuccess > 1)
        {
        	StringBuilder messageSuccess = new StringBuilder();
        	String message_format = 
                LauncherApplication.getInstance().getStyle().getLauncherApplication()
                .getInstallShortcutErr(INSTALL_SHORTCUTARRAY_SUCCESSFUL, "");
        	messageSuccess.append(String.format(message_format, countSuccess));
			Toast.makeText(p_context, 
					messageSuccess.toString(), Toast.LENGTH_SHORT).show();
        }        
        
        // With exactly one failure, its index is taken by priority no space, duplicate, add fail,
        // and its name fills the message. A no-space toast has two lines: the no-space text and
        // the add-fail text with the name. A single add failure on its own shows no toast.
        if((countDuplicate+countAddFail+countNoSpace) == 1) {
        	String name;
        	int places = 0;
        	
        	if(countNoSpace == 1) {
        		places = _noSpace.get(0);
        	}
        	else if(countDuplicate == 1) {
        		places = _duplicate.get(0);
        	}
        	else if(countAddFail == 1) {
        		places = _addFail.get(0);
        	}
        	name = p_dataArray[places].getStringExtra(Intent.EXTRA_SHORTCUT_NAME);	

			if(countNoSpace == 1) {
			    StringBuilder messageFail = new StringBuilder();

                String message_format = 
                    LauncherApplication.getInstance().getStyle().getLauncherApplication()
                    .getInstallShortcutErr(INSTALL_SHORTCUT_NO_SPACE, "");
                messageFail.append(message_format + "\n");
				message_format = 
	            	LauncherApplication.getInstance().getStyle().getLauncherApplication()
	            	.getInstallShortcutErr(INSTALL_SHORTCUT_ADD_FAIL, "");
	            messageFail.append(String.format(message_format, name));
				Toast.makeText(p_context, 
						messageFail.toString(), Toast.LENGTH_SHORT).show();        	
			}
			else if (countDuplicate == 1) {
				StringBuilder messageFail = new StringBuilder();            	
	            String message_format = 
	            	LauncherApplication.getInstance().getStyle().getLauncherApplication()
	            	.getInstallShortcutErr(INSTALL_SHORTCUT_IS_DUPLICATE, "");
	            messageFail.append(String.format(message_format, name));
				Toast.makeText(p_context, 
						messageFail.toString(), Toast.LENGTH_SHORT).show();				
			}
        }
        else if((countDuplicate+countNoSpace) > 1) {
        	if (countNoSpace != 0) {
	        	StringBuilder messageFail = new StringBuilder();
                String message_format = 
                    LauncherApplication.getInstance().getStyle().getLauncherApplication()
                    .getInstallShortcutErr(INSTALL_SHORTCUT_NO_SPACE, "");
                messageFail.append(message_format + "\n");
	            message_format = 
	            	LauncherApplication.getInstance().getStyle().getLauncherApplication()
	            	.getInstallShortcutErr(INSTALL_SHORTCUTARRAY_ADD_FAIL, "");
	            messageFail.append(String.format(message_format, countNoSpace));
				Toast.makeText(p_context, 
						messageFail.toString(), Toast.LENGTH_SHORT).show();
        	}
        	
        	if (countDuplicate != 0){
        		StringBuilder messageFail = new StringBuilder();
        		
        		String message_format = 
	            	LauncherApplication.getInstance().getStyle().getLauncherApplication()
	            	.getInstallShortcutErr(INSTALL_SHORTCUTARRAY_IS_DUPLICATE, "");
	            messageFail.append(String.format(message_format, countDuplicate) + "\n");
				Toast.makeText(p_context, 
						messageFail.toString(), Toast.LENGTH_SHORT).show();				
        	}
        }        
	}	

    /**
     * Tries to place one shortcut on the given screen. It returns false with NO_SPACE when the
     * screen is full, true with IS_DUPLICATE when duplicates are not allowed and the shortcut
     * exists, false with ADD_FAIL when the model returns no item, and true with SUCCESSFUL after
     * recording the new item. If a cell is free but launchIntent is null, it returns false without
     * writing result.
     */
    protected static boolean installShortcut(
                                Context p_context,
                            	Intent data,
                            	ArrayList<ItemInfo> items,
            					String shortcutName, 
            			        Intent launchIntent, 
            					int screenIndex, 
            			        boolean shortcutExists,	
            			        SharedPreferences sharedPref,
            			        int[] result)
    {
        if (DEBUG) Log.d(TAG, "installShortcut data = " + data + ", items = " + items
                        + ", name = " + shortcutName + ", intent = " + launchIntent
                        + ", screen = " + screenIndex + ", shortcutExists = " 
                        + shortcutExists);
    	int[] _XY = new int[2];
        if (findEmptyCell(p_context, items, _XY, screenIndex)) {

            // The launch intent is changed in place: a missing action becomes VIEW, and a
            // MAIN/LAUNCHER intent gets new-task and reset-task flags. This happens before toUri,
            // so the stored new-apps entry includes these changes.
            if (launchIntent != null) {

                if (launchIntent.getAction() == null) {
                    launchIntent.setAction(Intent.ACTION_VIEW);
                } else if (launchIntent.getAction().equals(Intent.ACTION_MAIN) &&
                        launchIntent.getCategories() != null &&
                        launchIntent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }                  
                
            	boolean duplicate = data.getBooleanExtra(InstallShortcutReceiver.EXTRA_SHORTCUT_DUPLICATE, true);
            	
                // The new-apps list covers one screen only. If the stored page is this screen, or
                // no page is stored yet (the default is this screen), the saved set is extended.
                // Otherwise a fresh set replaces it, and the page key moves to this screen.
                if (duplicate || !shortcutExists) {
                	int newAppsScreen = sharedPref.getInt(InstallShortcutReceiver.NEW_APPS_PAGE_KEY,
                            screenIndex);
                    Set<String> newApps = new HashSet<String>();
                    if (newAppsScreen == screenIndex) {
                    	newApps = PreferenceUtil.getStringSet(sharedPref, InstallShortcutReceiver.NEW_APPS_LIST_KEY, newApps);
                    }
                    synchronized(newApps) {
                    	newApps.add(launchIntent.toUri(0).toString());
                	}

                	final Set<String> savedNewApps = newApps;
                	// The preferences are written with commit on a separate thread, so the
                	// placement does not wait for the disk write. The lock on the set guards it
                	// while it is stored.
                	new Thread("setNewAppsThread") {
                    	@Override
                    	public void run() {
							synchronized(savedNewApps) {
                    			SharedPreferences.Editor editor = sharedPref.edit();
                                PreferenceUtil.putStringSet(editor, InstallShortcutReceiver.NEW_APPS_LIST_KEY, savedNewApps)
                                                 .putInt(InstallShortcutReceiver.NEW_APPS_PAGE_KEY, screenIndex)
                                                 .commit();
							}
                    	}
                	}.start();
                } else {
                    if (InstallShortcutReceiver.DEBUG) Log.e(TAG, "InstallShortcut Failed: Already Exist!");
                    result[0] = InstallShortcutReceiver.INSTALL_SHORTCUT_IS_DUPLICATE;
                    return true;
                }

                LauncherApplication app = (LauncherApplication)p_context.getApplicationContext();
                // -100 is the desktop container
                ShortcutInfo info = app.getModel().addShortcut(p_context, data,
                		-100L, screenIndex, 
                        _XY[0], _XY[1], true);
                // The item is appended to sItemsAddingToDatabase only after a successful add, so a
                // failed add leaves its cell free for the next attempt.
                if (info == null) {
                    result[0] = InstallShortcutReceiver.INSTALL_SHORTCUT_ADD_FAIL;
                    if (InstallShortcutReceiver.DEBUG) Log.e(TAG, "InstallShortcut Failed: Due to ShortcutInfo is null");
                    return false;
                }
                LauncherApplication.getInstance().getStyle().getLauncherApplication().sendInstallShortcutMsg(info);
                sItemsAddingToDatabase.add(info);                
                result[0] = InstallShortcutReceiver.INSTALL_SHORTCUT_SUCCESSFUL;
                if (InstallShortcutReceiver.DEBUG) Log.d(TAG, "InstallShortcut Successfully: Install the " + info.title);
                return true;                
            }
        } else {
            if (InstallShortcutReceiver.DEBUG) Log.e(TAG, "InstallShortcut Failed: No Space!");
            result[0] = InstallShortcutReceiver.INSTALL_SHORTCUT_NO_SPACE;
        }

        return false;
    }
    
    /**
     * Builds an occupied grid for one desktop screen from both the pre-read items and this batch's
     * additions, then asks the style for a free 1x1 cell, whose coordinates are written into xy.
     * Spans are clipped to the grid, so an item at cellX 3 with spanX 2 on a 4-column grid marks
     * only column 3. A negative start cell marks nothing, because the 0 <= x test fails at once.
     */
    private static boolean findEmptyCell(Context p_context, ArrayList<ItemInfo> items, int[] xy, int screen) {
		int xCount = LauncherModel.getCellCountX();
		int yCount = LauncherModel.getCellCountY();

        boolean[][] occupied = new boolean[xCount][yCount];

        ItemInfo item = null;
        // mark cells taken by items already on this desktop screen (container -100)
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            // Only items whose container is the desktop (-100) and whose screen matches take up
            // cells here.
            if (item.container == -100L) {
                if (item.screen == screen) {
                    int cellX = item.cellX;
                    int cellY = item.cellY;
                    int spanX = item.spanX;
                    int spanY = item.spanY;
                    for (int x = cellX; 0 <= x && x < cellX + spanX && x < xCount; x++) {
                        for (int y = cellY; 0 <= y && y < cellY + spanY && y < yCount; y++) {
                            occupied[x][y] = true;
                        }
                    }
                }
            }
        }
        
        // also mark cells taken by shortcuts added in this batch
        for (int i = 0; i < sItemsAddingToDatabase.size(); i++) {
            item = sItemsAddingToDatabase.get(i);
            if (item.container == -100L) {
                if (item.screen == screen) {
                    int cellX = item.cellX;
                    int cellY = item.cellY;
                    int spanX = item.spanX;
                    int spanY = item.spanY;
                    for (int x = cellX; 0 <= x && x < cellX + spanX && x < xCount; x++) {
                        for (int y = cellY; 0 <= y && y < cellY + spanY && y < yCount; y++) {
                            occupied[x][y] = true;
                        }
                    }
                }
            }
        }
        

        // Whether a cell is found, and which one, is decided by the style's findVacantCell on the
        // built grid.
        boolean result = LauncherApplication.getInstance().getStyle().getLauncherApplication().findVacantCell(
        				xy, 1, 1, xCount, yCount, occupied);
        return result;
    }

}

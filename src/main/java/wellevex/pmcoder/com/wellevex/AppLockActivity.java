/*
 * Shows the installed apps in a list where tapping a row toggles whether that app is locked. Each
 * toggle is kept in a persistent store through AppLockPkgDAO and in an in-memory package list, and
 * AppWatchDogService is told through its binder. A worker thread loads the apps and hands off to a
 * main-thread Handler, which attaches the adapter and sorts. The search box filters by rewriting
 * the contents of the same list the adapter reads, and restores it from a full copy when cleared.
 * On Lollipop and later every toggle first needs usage-stats access.
 */
package wellevex.pmcoder.com.wellevex;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.appx.BDInterstitialAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

import wellevex.pmcoder.com.wellevex.entity.AppInfo;
import wellevex.pmcoder.com.wellevex.service.AppWatchDogService;
import wellevex.pmcoder.com.wellevex.util.AppInfoProvider;
import wellevex.pmcoder.com.wellevex.util.AppLockPkgDAO;
import wellevex.pmcoder.com.wellevex.util.AppSort;
import wellevex.pmcoder.com.wellevex.util.BaiduAdsFactory;
import wellevex.pmcoder.com.wellevex.util.LogUtil;
import wellevex.pmcoder.com.wellevex.util.NetworkUtil;

/*
    设置APP锁的主界面，列出手机上已安装的APP，用户可以点击APP，设置是否给已设置加锁。
 */

public class AppLockActivity extends AppCompatActivity {

    public static final String TAG = "AppLockActivity";
    public static final int RESETPASSWORD =102 ;
    public AppInfoProvider appInfoProvider;

    /**
     * The adapter holds this list by reference, so filtering and sorting rewrite its contents in
     * place rather than assigning a new list.
     */
    private List<AppInfo> appInfoList;//列出所有应用的曼妙的list
    /**
     * Full unfiltered copy of the loaded apps in the provider's order, used to rebuild appInfoList
     * on each search edit.
     */
    private List<AppInfo> tempList;
    /**
     * Scratch list for one text edit: created in beforeTextChanged, filled in onTextChanged and
     * set to null in afterTextChanged.
     */
    private List<AppInfo> searchList;
    /**
     * getView reads it to pick each row's icon, so it must change together with the DAO on every
     * toggle.
     */
    private List<String> packageNameList;//列出被加锁的应用的list
    private AppAdapter appAdapter;

    private ListView appListView;

    private LinearLayout loadingLayout;//加载的时候的进度条

    private EditText searchEditText;
    private ImageView deleteEditTextButton;

    private AppLockPkgDAO appLockPkgDAO;

    /**
     * Null until onServiceConnected runs; the click handler calls it after each toggle.
     */
    private AppWatchDogService.DogServiceBinder appBinder;

    private Intent serviceIntent;
    private ServiceConnection serviceConn;
    private BDInterstitialAd bdInterstitialAd;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread, and only after onCreate has returned and packageNameList is loaded; arg1 of the
     * message is not read.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            initialUI();
            loadingLayout.setVisibility(View.GONE);
            appListView.setVisibility(View.VISIBLE);
            // Sorting after the adapter is attached still shows sorted rows, because the adapter
            // reads this same list object.
            AppSort.sort(appInfoList, packageNameList);
            super.handleMessage(msg);
        }

        private int sortByIsSystem(AppInfo appInfo1, AppInfo appInfo2) {
            return appInfo1.isSystem() ? (appInfo2.isSystem() ? appInfo1.getAppName().compareTo(appInfo2.getAppName()) : 1) : (!appInfo1.isSystem() ? (appInfo2.isSystem() ? -1 : appInfo1.getAppName().compareTo(appInfo2.getAppName())) : 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_lock);

        appListView = (ListView) findViewById(R.id.appinfo_list);
        loadingLayout = (LinearLayout) findViewById(R.id.loadinglayout);
        searchEditText = (EditText) findViewById(R.id.etSearch);
        deleteEditTextButton = (ImageView) findViewById(R.id.ivDeleteText);

        // The loading layout stays visible until myHandler swaps it for the list.
        appListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // Loading runs off the main thread; its result reaches the views only through myHandler.
        Thread getInfoThread = new Thread(new AppInfoRunner());
        getInfoThread.start();

        appLockPkgDAO = new AppLockPkgDAO(this);
        // Loaded after the worker starts, yet in time for the handler, whose message cannot be
        // handled until onCreate returns.
        packageNameList = appLockPkgDAO.getAllPkgsName();
        appInfoProvider = new AppInfoProvider(this);

        serviceIntent = new Intent(this, AppWatchDogService.class);
        // Starting and then binding keeps the service running after unbindService in onDestroy;
        // the bind supplies appBinder.
        startService(serviceIntent);
        bindDogService();

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*先检查一下权限的问题，如果没有获取权限，不能加锁！*/
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP && !isHavePermissionFromSDK()){
                    // The tap is consumed here: nothing is toggled and the user is pointed toward
                    // the usage access settings.
                    showDialogToGetPermission();
                }
                else{
                    // While the search box has focus, a tap only closes the keyboard and drops
                    // focus, so a row tapped to dismiss typing is not toggled.
                    if(searchEditText.isFocused()){
                        //不加锁
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        LogUtil.d(TAG,"imm opened");
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                        searchEditText.clearFocus();
                    }
                    else{
                        ImageView lockImage = (ImageView) view.findViewById(R.id.app_lock_image);
                        // position indexes appInfoList, which holds only the filtered rows while a
                        // search is active, matching what the list shows.
                        AppInfo appInfo = appInfoList.get(position);

                        // Spins the row one full turn around its centre over 300 ms as feedback.
                        RotateAnimation lockRotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        lockRotate.setDuration(300);
                        view.setAnimation(lockRotate);
                        //点击之后这个APP加锁或者解锁
                        if (packageNameList.contains(appInfo.getPackageName())) {
                            // The store, the in-memory list and the icon are all updated, so a
                            // later redraw in getView shows the same state.
                            appLockPkgDAO.deletePackage(appInfo.getPackageName());
                            packageNameList.remove(appInfo.getPackageName());
                            lockImage.setImageResource(R.drawable.unlock);

                            Log.i(TAG, "unlock package-->" + appInfo.getPackageName());
                        } else {
                            appLockPkgDAO.addPackage(appInfo.getPackageName());
                            lockImage.setImageResource(R.drawable.lock);
                            packageNameList.add(appInfo.getPackageName());
                            Log.i(TAG, "lock package-->" + appInfo.getPackageName());
                        }
                        // Tells the service to refresh its locked set after the store changed;
                        // this needs the bind to have connected.
                        appBinder.updatePkgList();
                    }
                }



            }
        });

        // Client for app indexing; connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A fresh list per edit, so matches from the previous keystroke are not carried
                // over.
                searchList = new ArrayList<AppInfo>();

                LogUtil.d(TAG,"beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed while the apps still load has no list to filter yet.
                if (appAdapter == null) {
                    return;
                }
                // Matching is a case-insensitive substring test on the app name, e.g. typing "OT"
                // matches "Notes" and "Photos".
                String inputString = s.toString().toLowerCase();
                if(!TextUtils.isEmpty(inputString)){
                    deleteEditTextButton.setVisibility(View.VISIBLE);
                    // Filters from tempList, not appInfoList, so deleting characters widens the
                    // result again.
                    for (AppInfo appInfo : tempList) {
                        if (appInfo.getAppName().toLowerCase().contains(inputString)) {
                            searchList.add(appInfo);
                        }
                    }
                    // Contents are replaced rather than the reference, since the adapter holds
                    // this list object.
                    appInfoList.clear();
                    appInfoList.addAll(searchList);
                }
                else{
                    deleteEditTextButton.setVisibility(View.GONE);
                    appInfoList.clear();
                    // tempList keeps the unsorted load order, so the full list is sorted again;
                    // filtered results in the other branch keep tempList's order.
                    appInfoList.addAll(tempList);
                    /*每次修改之后保证列表的有序性！*/
                    AppSort.sort(appInfoList, packageNameList);
                }
                // Redraws the rows from the rewritten list.
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d(TAG,"afterTestChanged");
                // Dropped once the edit is done; only beforeTextChanged creates it again.
                searchList = null;
            }
        });

        deleteEditTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher, which restores and sorts the full list.
                searchEditText.setText("");
                deleteEditTextButton.setVisibility(View.GONE);
            }
        });

        //add baidu adds
        bdInterstitialAd = BaiduAdsFactory.addBDInterstitialAd(this);
    }

    /**
     * Rebuilds tempList as a copy of the current appInfoList; while a filter is active that copy
     * holds only the filtered rows.
     */
    public void initSearchData(){
        tempList = new ArrayList<>();
        tempList.addAll(appInfoList);
    }

    /**
     * Loads the installed apps on the worker thread, assigns appInfoList and its copy tempList,
     * then posts to myHandler so views are touched only on the UI thread.
     */
    public class AppInfoRunner implements Runnable {

        @Override
        public void run() {
            AppInfoProvider appInfoProvider = new AppInfoProvider(AppLockActivity.this);
            appInfoList = appInfoProvider.getAppInfoList();
            // The copy is taken before any sort, so tempList stays in the provider's order.
            tempList = new ArrayList<>();
            tempList.addAll(appInfoList);
            Message message = new Message();
            message.arg1 = 1;
            myHandler.sendMessage(message);
        }

    }

    private GoogleApiClient client;

    @Override
    public void onStart() {
        super.onStart();

        // Connects before starting the view action; onStop ends the action before disconnecting,
        // mirroring this order.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "AppLock Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://wellevex.pmcoder.com.wellevex/http/host/path")
        );

        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.i(TAG,"on stop-----------------");
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "AppLock Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://wellevex.pmcoder.com.wellevex/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    public void initialUI() {
        // The adapter keeps the same list reference that the filter and the sort later rewrite in
        // place.
        appAdapter = new AppAdapter(this, appInfoList);
        appListView.setAdapter(appAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_lock, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean result = true;

        switch (id){
            case R.id.reset_password:
                // Opens NumberLockActivity with the reset action and the RESETPASSWORD extra.
                Intent intent = new Intent(this,NumberLockActivity.class);
                intent.setAction("RESET_PASSWORD");
                intent.putExtra("RunAPP",RESETPASSWORD);
                startActivity(intent);
                result = true;
                break;
            case R.id.action_wallAd:
                // With a connection, a tap shows the ad if it is loaded and otherwise only starts
                // loading it, so a later tap shows it; without one a toast is shown.
                if(NetworkUtil.isNetworkConnected(this)){
                    if(bdInterstitialAd.isLoaded()){
                        bdInterstitialAd.showAd();
                    }
                    else {
                        bdInterstitialAd.loadAd();
                    }
                }
                else{
                    Toast.makeText(this,getResources().getText(R.string.network_not_connected),Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            case R.id.about:
                showAboutDialog();
                result = true;
                break;
            default:
                // Other items go to the default handling.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public void bindDogService() {

        // onServiceDisconnected leaves appBinder as it was.
        serviceConn = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                appBinder = (AppWatchDogService.DogServiceBinder) service;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; appBinder arrives later, in
        // onServiceConnected.
        bindService(serviceIntent, serviceConn, BIND_AUTO_CREATE);
    }

    /**
     * Adapter over the list it receives; it reads the activity's packageNameList to choose each
     * row's lock icon.
     */
    public class AppAdapter extends BaseAdapter {

        private LayoutInflater layoutInflater;
        private Context context;
        private List<AppInfo> appInfoList;

        public AppAdapter(Context context, List<AppInfo> appInfoList) {
            layoutInflater = LayoutInflater.from(context);
            this.context = context;
            this.appInfoList = appInfoList;
        }

        @Override
        public int getCount() {

            return appInfoList.size();
        }

        @Override
        public Object getItem(int position) {

            return appInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a view is inflated and its child views cached in a ViewHolder tag
            // only when none is passed in.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_layout, null);

                viewHolder = new ViewHolder();
                viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.app_name);
                viewHolder.lockStateImage = (ImageView) convertView.findViewById(R.id.app_lock_image);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppInfo appInfo = appInfoList.get(position);
            viewHolder.appIcon.setImageDrawable(appInfo.getAppIcon());
            viewHolder.textView.setText(appInfo.getAppName());

            // The icon is set in both branches because a recycled row still carries the previous
            // row's icon.
            if (packageNameList.contains(appInfo.getPackageName())) {
                viewHolder.lockStateImage.setImageResource(R.drawable.lock);
            } else {
                viewHolder.lockStateImage.setImageResource(R.drawable.unlock);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView appIcon;
            TextView textView;
            ImageView lockStateImage;
        }
    }

    /**
     * Returns whether this app may read usage stats; below KitKat no check is made and true is
     * returned.
     */
    public boolean isHavePermissionFromSDK(){
        boolean permission =true;
        AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode =0;
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT){
            // checkOpNoThrow reports the mode without throwing, and only MODE_ALLOWED counts as
            // granted, so any other mode gives false.
            mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), getPackageName());
            permission = (mode == AppOpsManager.MODE_ALLOWED);
        }
        return permission;
    }

    public void showDialogToGetPermission(){
        AlertDialog.Builder permissionBuilder = new AlertDialog.Builder(this);

        permissionBuilder.setTitle(R.string.permission_tips);
        String permissionContent = getResources().getString(R.string.permission_content);
        // Message and button text are HTML resource strings rendered through Html.fromHtml.
        permissionBuilder.setMessage(Html.fromHtml(permissionContent));
        String permissionConfirm = getResources().getString(R.string.permission_confirm);

        permissionBuilder.setPositiveButton(Html.fromHtml(permissionConfirm),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system usage access screen; the grant is picked up by the check on the
                // next tap.
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        });

        permissionBuilder.show();
    }

    public void showAboutDialog(){
        // Plain dialog with a title, text and an OK button that only dismisses it.
        AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);

        aboutBuilder.setTitle(R.string.menu_about);
        aboutBuilder.setMessage(R.string.about_dialog);
        aboutBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        aboutBuilder.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back finishes the activity directly and consumes the key; other keys go to the default
        // handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause-----------");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this activity's binding; since the service was also started, it keeps running.
        unbindService(serviceConn);
    }


}

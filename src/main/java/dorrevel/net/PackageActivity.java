/*
 * Lists installed applications in two sections, user-installed and system, and lets the user lock
 * or unlock each package by tapping its row. onCreate first loads the stored lock list for the
 * current SettingInfo user. It marks the matching packages and moves locked ones to the head of
 * each list. It then wraps each list in a PackageAdapter inside one SeparatedListAdapter. Each tap
 * flips the in-memory flag and writes it through PrivateDB.lockApp. A bottom bar of image buttons
 * starts the other panels, and a reminder dialog about the unlock password appears while
 * UnlockPwdPromptCount is below 1.
 */
package dorrevel.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PackageActivity extends Activity implements AdapterView.OnItemClickListener{
	private ListView m_listView;
	private SeparatedListAdapter m_adapter;
	private PackageAdapter m_personalAdapter, m_sysAdapter;
	private ArrayList<PkgLockData> m_arPersonalPkgs, m_arSysPkgs;
	private ImageButton m_btnEncCmd;
	private ImageButton m_btnDecCmd;
	private ImageButton m_btnLockCmd;
	private ImageButton m_btnJimaoCmd;
	private ImageButton m_btnMoreCmd;
	
	private int m_nPressedCount = 0;
	private String[] m_arLockPkgs;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before setContentView, or the framework throws.
        // setFeatureInt can only install the custom title layout after the content is set.
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE ) ;        
        setContentView(R.layout.package_panel); 
        
        this.getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE , R.layout.window_title );    
        
        TextView txtTitle = this.findViewById( R.id.title ) ;
        txtTitle.setText(this.getString(R.string.app_name));  
        
        TextView txtSubTitle = this.findViewById( R.id.subTitle ) ;
        txtSubTitle.setText(" - " + this.getString(R.string.AppLockCmd));
        
        ImageButton btnShare = this.findViewById(R.id.btnShare);
        // Opens an SMS/MMS view with the share text as the message body. This activity stays open.
        btnShare.setOnClickListener(new View.OnClickListener() {  
            
            public void onClick(View v) {   
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);             
                sendIntent.putExtra("sms_body", getString(R.string.strShare));    
                sendIntent.putExtra("address", "");          
                sendIntent.setType("vnd.android-dir/mms-sms");      
                startActivity(sendIntent);
            }  
        }); 
    
        m_btnEncCmd = this.findViewById(R.id.btnEncCmd);
        m_btnDecCmd = this.findViewById(R.id.btnDecCmd); 
        m_btnLockCmd = this.findViewById(R.id.btnAppLock);
        m_btnJimaoCmd = this.findViewById(R.id.btnFileMgr); 
        m_btnMoreCmd = this.findViewById(R.id.btnExit);
            
        // Highlights the lock button because this is the app-lock panel. It must come after all
        // five button fields are assigned, since switchTo reads each of them.
        switchTo(m_btnLockCmd);
        
        // The encrypt and decrypt buttons open the same SecondPanelActivity and are told apart
        // only by the "parentSel" extra (0 here, 1 below). Both finish this activity.
        m_btnEncCmd.setOnClickListener(new View.OnClickListener() {
        	          	
        	public void onClick(View v) {  
        		Bundle b = new Bundle();
        		b.putInt("parentSel", 0);
        		Intent it = new Intent();
        		it.putExtras(b);
        		it.setClass(getBaseContext(), SecondPanelActivity.class);
        		startActivity(it);
        		finish();
        	}  
        });
        
        m_btnDecCmd.setOnClickListener(new View.OnClickListener() {
        	          	
        	public void onClick(View v) {  
        		Bundle b = new Bundle();
        		b.putInt("parentSel", 1);
        		Intent it = new Intent();
        		it.putExtras(b);
        		it.setClass(getBaseContext(), SecondPanelActivity.class);
        		startActivity(it);
        		finish();
        	}  
        });
        
        // Already on the app lock panel, nothing to do
        m_btnLockCmd.setOnClickListener(new View.OnClickListener() {
        	          	
        	public void onClick(View v) {  
        	}  
        });
        // With an empty user table, the user is asked whether to open NewUserActivity with
        // StartFrom 2, and this activity is not finished on that path. Otherwise
        // JimaoThreadActivity opens and this one finishes.
        m_btnJimaoCmd.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if(PrivateDB.GetDB(getBaseContext()).isUserTblEmpty())
        		{
        			AlertDialog.Builder b = new AlertDialog.Builder(PackageActivity.this);
        			b.setTitle(getString(R.string.strTip));
        			b.setMessage(getString(R.string.strNoUserChoiceJimao));
        			b.setPositiveButton(getString(R.string.strYes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which)
							{
								Intent it = new Intent();
	        					Bundle b = new Bundle();
	        					b.putInt("StartFrom", 2);
	        					it.putExtras(b);
	        					it.setClass(getBaseContext(), NewUserActivity.class);
	        					startActivity(it);
							}
        				});
					b.setNegativeButton(getString(R.string.strNo), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					b.create().show();					
					}
	        	else
	        	{
	        		Intent it = new Intent();
	        		it.setClass(getBaseContext(), JimaoThreadActivity.class);
	        		startActivity(it);
	        		finish();
	        	}
        	}
        });
        // The field named m_btnMoreCmd is bound to the btnExit view, and it opens HelpActivity.
        m_btnMoreCmd.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent it = new Intent();
        		it.setClass(getBaseContext(), HelpActivity.class);
        		startActivity(it);
        		finish();
        	}
        });

        // The lock list must be loaded before setAppLockedState runs, because that method reads
        // m_arLockPkgs. A null result leaves every package unlocked.
        m_arLockPkgs = PrivateDB.GetDB(getBaseContext()).getAppList(SettingInfo.getInstance().UserName);   
        m_listView = this.findViewById(R.id.dataView);
        m_adapter = new SeparatedListAdapter(this);
        
        // One scratch list serves both partitions below and is cleared between them.
        ArrayList<PkgLockData> lstNotLocked = new ArrayList<PkgLockData>();

        // Locked packages first, unlocked ones moved to the end
        m_arPersonalPkgs = loadPersonalApp();
        setAppLockedState(m_arPersonalPkgs);        
        int i = 0;
        // Stable partition: removing at i shifts the next element into slot i, so i only advances
        // when the element stays. Example: [U1, L1, U2, L2] leaves [L1, L2] here with [U1, U2] in
        // the scratch list, and addAll gives [L1, L2, U1, U2], keeping the original order inside
        // each group.
        while ( i < m_arPersonalPkgs.size() )
        {
        	if ( m_arPersonalPkgs.get(i).isLocked() == false )
        		lstNotLocked.add(m_arPersonalPkgs.remove(i));
        	else
        		i++;
        }
        m_arPersonalPkgs.addAll(lstNotLocked);
        // Without this clear, the personal unlocked entries would also be appended to the system
        // list.
        lstNotLocked.clear();
        
        m_arSysPkgs = loadSysApp();
        setAppLockedState(m_arSysPkgs);
        i = 0;
        while ( i < m_arSysPkgs.size() )
        {
        	if ( m_arSysPkgs.get(i).isLocked() == false )
        		lstNotLocked.add(m_arSysPkgs.remove(i));
        	else
        		i++;
        }
        m_arSysPkgs.addAll(lstNotLocked);
                   
        // The adapters hold these same ArrayList instances, so setLocked calls in onItemClick
        // appear after notifyDataSetChanged without rebuilding the lists. The order of addSection
        // puts personal apps above system apps.
        m_personalAdapter = new PackageAdapter(this.getBaseContext(), m_arPersonalPkgs);	        		
        m_adapter.addSection(this.getResources().getString(R.string.strPersonalApp), m_personalAdapter); 
        m_sysAdapter = new PackageAdapter(this.getBaseContext(), m_arSysPkgs);	        		
		m_adapter.addSection(this.getResources().getString(R.string.strSysApp), m_sysAdapter);  
		
        m_listView.setAdapter(m_adapter);        
        m_listView.setOnItemClickListener(this);
        
        // Ticking the checkbox saves "1" to the database and to memory at once, so later creations
        // skip this dialog. Unticking stores "0". The positive button opens ConfigActivity without
        // finishing this one.
        if ( SettingInfo.getInstance().UnlockPwdPromptCount < 1 )
		{
        	AlertDialog.Builder b = new AlertDialog.Builder(PackageActivity.this);
        	b.setTitle(getString(R.string.strTip));
        	b.setMessage(getString(R.string.strSetUnlockPwdMsg));
        	
        	CheckBox checkBox = new CheckBox(this);
        	checkBox.setText(getString(R.string.strNeverRemindEnc));
        	b.setView(checkBox);
        	
        	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        	{
        		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
        			PrivateDB.GetDB(getBaseContext()).saveOneUserSetting(SettingInfo.getInstance().UserName, "UnlockPwdPromptCount", isChecked?"1":"0");
        			SettingInfo.getInstance().UnlockPwdPromptCount = isChecked?1:0;
        		}
			});
        	
        	b.setNegativeButton(getString(R.string.strContinue), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
        	
        	b.setPositiveButton(getString(R.string.strResetHide), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					Intent it = new Intent();
					it.setClass(getBaseContext(), ConfigActivity.class);
					startActivity(it);
				}
			});
        	b.create().show();
		}   
    }
	/**
	 * Compares every package name with every stored entry, which is n times m string checks. It
	 * only ever sets true, so it relies on the loaders creating every entry unlocked.
	 */
	void setAppLockedState(ArrayList<PkgLockData> appList)
	{
		if ( m_arLockPkgs != null )
		{				
	    	for ( int j = 0; j < appList.size(); j++ )
	        {
	        	for ( int i = 0; i < m_arLockPkgs.length; i++ )
	        	{
	        		if ( m_arLockPkgs[i].equals( appList.get(j).getPI().applicationInfo.packageName ))
	        		{
	        			appList.get(j).setLocked(true);
	        		}
	        	}
	        }
		}
	}
	/**
	 * Keeps packages that carry neither the system flag nor the updated-system flag, and leaves
	 * out this app's own package.
	 */
	ArrayList<PkgLockData> loadPersonalApp()
	{			
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0); 
		ArrayList<PkgLockData> listPld = new ArrayList<PkgLockData>();
		
        for (PackageInfo pi : packs) 
        {       		         
            if ( (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0 
            	&&(pi.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)==0
            	&& (pi.applicationInfo.packageName.compareTo(this.getPackageName()) != 0))
            {
            	
            	PkgLockData pld = new PkgLockData();
        		pld.setLocked(false);
        		pld.setLockInfoLoaded(false);
        		pld.setPI(pi);
        		
        		listPld.add(pld);
            } 
        }  
        
        return listPld;
	}
	/**
	 * Keeps any package with either flag, the complement of loadPersonalApp's test. The two lists
	 * never overlap, and this app's own package appears in neither unless it is flagged. Each
	 * loader queries PackageManager separately.
	 */
	ArrayList<PkgLockData> loadSysApp()
	{			
		PackageManager pm = getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0); 
		ArrayList<PkgLockData> listPld = new ArrayList<PkgLockData>();
		
        for (PackageInfo pi : packs) 
        {       		         
            if ((pi.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)!=0
            	|| (pi.applicationInfo.flags&ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!=0)
            {            	
            	PkgLockData pld = new PkgLockData();
        		pld.setLocked(false);
        		pld.setLockInfoLoaded(false);
        		pld.setPI(pi);
        		
        		listPld.add(pld);
            } 
        }  
        
        return listPld;
	}
    /**
     * Matches by view id and selects exactly one button. An id matching none of the five changes
     * nothing, and if ids were shared, the first matching branch would win.
     */
    void switchTo(ImageButton v)
    {
    	if ( v.getId() == m_btnEncCmd.getId() )
    	{
    		m_btnEncCmd.setSelected(true);
    		m_btnDecCmd.setSelected(false);
    		m_btnLockCmd.setSelected(false);    
    		m_btnJimaoCmd.setSelected(false);
    		m_btnMoreCmd.setSelected(false);
    	}
    	else if ( v.getId() == m_btnDecCmd.getId() )
    	{
    		m_btnEncCmd.setSelected(false);
    		m_btnDecCmd.setSelected(true);
    		m_btnLockCmd.setSelected(false);       
    		m_btnJimaoCmd.setSelected(false);    		
    		m_btnMoreCmd.setSelected(false);
    	}
    	else if ( v.getId() == m_btnLockCmd.getId() )
    	{
    		m_btnEncCmd.setSelected(false);
    		m_btnDecCmd.setSelected(false);
    		m_btnLockCmd.setSelected(true);    
    		m_btnJimaoCmd.setSelected(false);    	
    		m_btnMoreCmd.setSelected(false);
    	}
    	else if ( v.getId() == m_btnJimaoCmd.getId() )
    	{
    		m_btnEncCmd.setSelected(false);
    		m_btnDecCmd.setSelected(false);
    		m_btnLockCmd.setSelected(false);    
    		m_btnJimaoCmd.setSelected(true);     		
    		m_btnMoreCmd.setSelected(false);
    	}
    	else if ( v.getId() == m_btnMoreCmd.getId() )
    	{
    		m_btnEncCmd.setSelected(false);
    		m_btnDecCmd.setSelected(false);
    		m_btnLockCmd.setSelected(false); 
    		m_btnJimaoCmd.setSelected(false);    
    		m_btnMoreCmd.setSelected(true);
    	}
    }
    
    /**
     * The first press only shows a hint toast, and the second performs the normal back action.
     */
    @Override
	public void onBackPressed() {
		m_nPressedCount++;
		if ( m_nPressedCount == 1 )
		{
			Toast.makeText(getBaseContext(), getString(R.string.strPressMore), Toast.LENGTH_SHORT).show();
		}
		else if ( m_nPressedCount == 2 )
		{
			super.onBackPressed();
		}
	}
    
	/**
	 * The position goes unchanged to the combined adapter, and a null item is ignored. The new
	 * state is kept in memory, stored per user and package name, and the list is redrawn. The row
	 * keeps its place because reordering happens only in onCreate.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		PkgLockData pld = (PkgLockData) m_adapter.getItem(position);
		if(pld != null)
		{
			boolean b = !pld.isLocked();
			pld.setLocked(b);
			
			PrivateDB.GetDB(getBaseContext()).lockApp(SettingInfo.getInstance().UserName, pld.getPI().packageName, "", b);
			this.m_adapter.notifyDataSetChanged();
		}

	}
}

/*
 * Bridges the native game layer to Google Play Games sign-in and cloud saved games. The
 * constructor stores a singleton so static methods called from native code can reach the API
 * client, and Create must run before OnStart or any static call because the client does not exist
 * until then. Client connection events are posted to the GL thread and forwarded to native
 * callbacks. SaveGame and LoadGame each start a background task that opens the snapshot, resolves
 * conflicts through ProcessSnapshotOpenResult using the native merge, and then either commits
 * merged bytes or hands the loaded bytes back on the GL thread. Two static busy flags stop a new
 * save or load from starting while one is still running.
 */
package org.cocos2dx.cpp;

import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.Arrays;

public class GoogleAPI implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
    /**
     * Request code passed to startResolutionForResult so the activity can recognise the sign-in
     * result when it comes back.
     */
    public static final int RC_SIGN_IN = 100001;
    /**
     * Upper bound on conflict resolutions in one ProcessSnapshotOpenResult chain; a further
     * conflict makes the chain return null.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;
    private final static String SAVE_FILE_NAME="saveFile_2_3";
    
    /**
     * True while a sign-in resolution intent is showing, so another connection failure does not
     * launch a second one.
     */
    private boolean            m_resolvingConnectionFailure = false;
    /**
     * Connection failures are resolved or reported only while this is true; Connect sets it, while
     * Disconnect and a cancelled sign-in clear it.
     */
    private boolean            m_connectionAllowed = false;
    private GoogleApiClient    m_googleApiClient;
    
    private AppActivity m_activity;
    private static GoogleAPI s_instance;
    
    /**
     * Busy flags are set on the calling thread before execute and cleared at the end of
     * doInBackground.
     */
    private static boolean s_loadingNow = false;
    private static boolean s_savingNow = false;
    /**
     * Private copy of the caller's save data, read by the background save task.
     */
    private static byte[] s_bytesToSave;
    
    /**
     * Every static method dereferences s_instance, so an instance must be constructed before any
     * of them is called.
     */
    public GoogleAPI()
    {
    	s_instance = this;
    }
    
    /**
     * Requests the Games scope and the Drive app-folder scope, which saved games need.
     */
    public void Create(AppActivity activity)
    {
    	m_activity = activity;
    	m_googleApiClient = new GoogleApiClient.Builder(m_activity)
        	.addConnectionCallbacks(this)
        	.addOnConnectionFailedListener(this)
        	.addApi(Games.API).addScope(Games.SCOPE_GAMES)
    		.addApi(Drive.API).addScope(Drive.SCOPE_APPFOLDER)
        	.build();	
    }
    
    /**
     * Connects on every start, even before Connect is called; failures are then ignored unless
     * m_connectionAllowed is true.
     */
    public void OnStart()
    {
    	m_googleApiClient.connect();    	
    }

    public void OnStop()
    {
    	m_googleApiClient.disconnect();
    }
    
    /**
     * Clearing the flag lets later failures start a resolution again; on cancel, disallowing
     * connection keeps the next failure from reopening sign-in.
     */
    public void OnSignInResult(int resultCode)
    {
    	m_resolvingConnectionFailure = false;
    	if(resultCode == AppActivity.RESULT_OK) 
    	{
    		m_googleApiClient.connect();
    	} 
    	else
    	{              
    		m_connectionAllowed = false;
    	}
    }
    
    /**
     * Returns an empty string when not connected, so callers must treat "" as no player.
     */
    public static String GetPlayerID()
    {
    	if(!s_instance.IsConnected()) return "";
    	
    	return Games.Players.getCurrentPlayerId(s_instance.m_googleApiClient);
    }
    
    /**
     * Always returns true; the actual outcome arrives later through onConnected or
     * onConnectionFailed.
     */
    public static boolean Connect()
    {
    	s_instance.m_connectionAllowed = true;
    	s_instance.m_googleApiClient.connect();
    	
    	return true;
    }
    
    /**
     * Signs out only when connected, but always clears m_connectionAllowed.
     */
    public static boolean Disconnect()
    {
    	s_instance.m_connectionAllowed = false;
    	
    	if(s_instance.m_googleApiClient.isConnected())
    	{
    		Games.signOut(s_instance.m_googleApiClient);
    		s_instance.m_googleApiClient.disconnect();
    	}
    	
    	return true;
    }
    
    public static boolean IsConnected()
    {
    	return s_instance.m_googleApiClient.isConnected();
    }
   
    public static boolean IsConnecting()
    {
    	return s_instance.m_googleApiClient.isConnecting();
    }
    
    
    private native void OnFailedToConnectJNI(int statusCode);
    private native void OnConnectedJNI();
    private native void OnSaveLoadedJNI(byte[] data);
    /**
     * Takes the server bytes first and the other copy second, then returns the combined save.
     */
    private native byte[] MergeSavesJNI(byte[] data1, byte[] data2);
    
    /**
     * The save is dropped without notice when another save or load is running or the client is not
     * connected.
     */
    public static void SaveGame(final byte[] bytes)
    {   	
    	AsyncTask<Void, Void, Integer> task =new AsyncTask<Void, Void, Integer>() 
    	{
    		@Override
    		protected Integer doInBackground(Void... params) 
    		{
    			// Passing true creates the snapshot if it does not exist yet.
    			Snapshots.OpenSnapshotResult openResult = Games.Snapshots
    					.open(s_instance.m_googleApiClient, SAVE_FILE_NAME, true)
    					.await();
    			
    			Snapshot snapshot = ProcessSnapshotOpenResult(openResult, 0);
				if(snapshot != null)
				{
					try
					{
						byte[] serverBytes = snapshot.getSnapshotContents().readFully();
						byte[] mergedBytes = s_instance.MergeSavesJNI(serverBytes, s_bytesToSave);
						snapshot.getSnapshotContents().writeBytes(mergedBytes);						
					}
					catch(Exception e)
					{
						// If reading or merging throws, the local bytes overwrite the server
						// contents without any merge.
						snapshot.getSnapshotContents().writeBytes(s_bytesToSave);	
					}
					
					// Metadata is copied unchanged from the opened snapshot, so the commit changes
					// only the contents.
					SnapshotMetadataChange metadataChange = 
						new SnapshotMetadataChange.Builder().fromMetadata(snapshot.getMetadata())
    					.build();
    				
					Games.Snapshots.commitAndClose(s_instance.m_googleApiClient, snapshot, metadataChange)
						.await();					
				}
    			
    			s_savingNow = false;
    			
    			return 1;
    		}  		
       	};
       	
       	if(!s_savingNow && !s_loadingNow && IsConnected())
       	{
       		// Copied so that later changes to the caller's array cannot alter what the task
       		// writes.
       		s_bytesToSave = Arrays.copyOf(bytes, bytes.length);
       		s_savingNow = true;
       		task.execute();
       	}
    }
    
    public static void LoadGame()
    {
    	AsyncTask<Void, Void, Integer> task =new AsyncTask<Void, Void, Integer>() 
    	{ 		
			@Override
    		protected Integer doInBackground(Void... params) 
    		{
    			// Passing false means a missing save yields an unhandled status, so
    			// ProcessSnapshotOpenResult returns null and nothing is delivered.
    			Snapshots.OpenSnapshotResult openResult = Games.Snapshots
    					.open(s_instance.m_googleApiClient, SAVE_FILE_NAME, false)
    					.await();
    			
    			Snapshot snapshot = ProcessSnapshotOpenResult(openResult, 0);
    			if(snapshot != null)
    			{
    				byte[] bytes = null;
    				try
    				{
    					bytes = snapshot.getSnapshotContents().readFully();
    				}
    				catch(Exception e)
    				{
    				}
    				// The snapshot was only read, so it is closed without committing.
    				Games.Snapshots.discardAndClose(s_instance.m_googleApiClient, snapshot);
    				
    				if(bytes != null)
    				{
    					final byte[] loadedBytes = Arrays.copyOf(bytes, bytes.length);
    					// The native callback must run on the GL thread, not on this background
    					// thread.
    					s_instance.m_activity.runOnGLThread(new Runnable() 
    					{
    						@Override
    						public void run() 
    						{ 							
    							s_instance.OnSaveLoadedJNI(loadedBytes);
    						}
    					});
    				}
    			}
    			
    			// Cleared whether or not any bytes were loaded.
    			s_loadingNow = false;
    			return 1;
    		}  		
       	};
       	
       	if(!s_savingNow && !s_loadingNow && IsConnected())
       	{
    		s_loadingNow = true;
    		task.execute();       		
       	}
    }
    
	/**
	 * Returns the snapshot on OK or contents-unavailable, and null on any other status. On a
	 * conflict it merges, resolves and recurses with the new result. For example, a count of 0
	 * becomes 1 and a conflict is resolved; repeated conflicts raise it to 2 and 3; a fourth
	 * conflict makes it 4, which fails the bound, so null is returned.
	 */
	private static Snapshot ProcessSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) 
	{
        retryCount++;
        int status = result.getStatus().getStatusCode();
        Snapshot snapshot = null;
        
        if (status == GamesStatusCodes.STATUS_OK) 
        {
            // Data was successfully opened.
            snapshot = result.getSnapshot();
        } 
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) 
        {
        	// The snapshot is still returned here; callers reading its contents catch any
        	// exception that follows.
        	snapshot = result.getSnapshot();
        } 
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT && retryCount <= MAX_SNAPSHOT_RESOLVE_RETRIES) 
        {
            // Conflict: merge both versions into the server snapshot and resolve with it.
            Snapshot serverSnapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();
            
            try
            {
            	// If reading or merging fails, the server snapshot is resolved with its own
            	// unchanged contents.
            	byte[] serverBytes = serverSnapshot.getSnapshotContents().readFully();
            	byte[] conflictBytes = conflictSnapshot.getSnapshotContents().readFully();
            	byte[] mergedBytes = s_instance.MergeSavesJNI(serverBytes, conflictBytes);            	
            	serverSnapshot.getSnapshotContents().writeBytes(mergedBytes);
            }
            catch(Exception e)
            {            	
            }
     
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                    s_instance.m_googleApiClient, result.getConflictId(), serverSnapshot).await();
            
            return ProcessSnapshotOpenResult(resolveResult, retryCount);
        }
		
        return snapshot;
    }

	
	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
		// Ignored while a resolution is already showing or while connection is not allowed.
		if(!m_resolvingConnectionFailure && m_connectionAllowed)
		{                   
			if (result.hasResolution())   
			{
                try 
                {
                    m_resolvingConnectionFailure = true;
                    result.startResolutionForResult(m_activity, RC_SIGN_IN);
                } 
                catch (IntentSender.SendIntentException e) 
                {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    m_resolvingConnectionFailure = false;
                    m_googleApiClient.connect();
                }
			}
			else
			{
				// No resolution is possible, so the error code is reported to native code on the
				// GL thread.
				m_resolvingConnectionFailure = false;
				final int errorCode = result.getErrorCode();
				s_instance.m_activity.runOnGLThread(new Runnable() 
				{
					@Override
					public void run() 
					{ 
						OnFailedToConnectJNI(errorCode);
					}
				});
			}
		}           
	}

	@Override
	public void onConnected(Bundle connectionHint) 
	{
		// Posted to the GL thread so the native side receives it on its own thread.
		s_instance.m_activity.runOnGLThread(new Runnable() 
		{
			@Override
			public void run() 
			{ 
				OnConnectedJNI();
			}
		});
	}
	 
	 @Override
	 public void onConnectionSuspended(int cause) 
	 {
	 	// Reconnects at once whatever the suspension cause.
	 	m_googleApiClient.connect();
	 }
	 

}

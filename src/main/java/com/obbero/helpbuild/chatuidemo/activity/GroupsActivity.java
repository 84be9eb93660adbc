/*
 * Lists the groups held by the chat SDK's group manager and routes taps on them. The last row
 * opens the new-group screen; any other row refreshes that group from the server and opens a group
 * chat. The tapped group's id goes into a static field, which the inner task also reads. A static
 * instance is set in onCreate and cleared in onDestroy, and the list is rebuilt in onResume. The
 * inner task fetches a group's member avatars and names over HTTP and opens the chat with them.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.adapter.GroupAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupsActivity extends BaseActivity{

	private GroupAdapter groupAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
	 * is alive.
	 */
	public static GroupsActivity instance;
	private InputMethodManager inputMethodManager;
	private ListView groupListView;
	protected List<EMGroup> grouplist;
/**
 * Id of the group last tapped; written by the click handler and read by QunPhotoTask.onPostExecute
 * when it builds the chat intent.
 */
public static	String groupId;
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.fragment_groups);
	instance = this;
	inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	grouplist = EMGroupManager.getInstance().getAllGroups();
	groupListView = (ListView) findViewById(R.id.list);
	groupAdapter = new GroupAdapter(this, 1, grouplist);
	groupListView.setAdapter(groupAdapter);
	groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's final row is the new-group entry, so it is tested before any group
			// lookup.
			if (position == groupAdapter.getCount()-1) {
				// 新建群聊
				startActivityForResult(new Intent(GroupsActivity.this, NewGroupActivity.class), 0);
			} else{
				// 进入群聊
				groupId = groupAdapter.getItem(position-1).getGroupId();
				// groupId was read from adapter item position-1, so list position 3 opens adapter
				// item 2.
				Log.i("ddddd",groupId);
				try {
					// If fetching the group from the server throws, the chat is not opened and
					// the user is told so.
					EMGroupManager.getInstance().getGroupFromServer(groupId);
					Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
					// it is group chat
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", groupId);
					// This path sends an empty string under the member-map key; QunPhotoTask puts
					// a real map under the same key.
					intent.putExtra("alluseraddress","");
					startActivityForResult(intent, 0);
					Log.i("1","1");
				} catch (EaseMobException e) {
					e.printStackTrace();
					Toast.makeText(GroupsActivity.this, "加载群聊失败", Toast.LENGTH_SHORT).show();
				}
		
			}
		}

	});
	groupListView.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hides the soft keyboard on any touch of the list, unless the window is already set
			// to keep it hidden; returning false leaves scrolling and item clicks to the list
			// itself.
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					&& getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			return false;
		}
	});
}
/**
 * 公用群
 * 
 * @param view
 */
public void onPublicGroups(View view) {
	// Starts the public-group screen without asking for a result.
	startActivity(new Intent(GroupsActivity.this, PublicGroupsActivity.class));
}


@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	

}
@Override
public void onResume() {
	super.onResume();

	// Reloads the groups and installs a fresh adapter each time the screen comes back, so group
	// changes made while another screen was on top show up.
	grouplist = EMGroupManager.getInstance().getAllGroups();
	groupAdapter = new GroupAdapter(GroupsActivity.this, 1, grouplist);
	groupListView.setAdapter(groupAdapter);
	groupAdapter.notifyDataSetChanged();

}

@Override
protected void onDestroy() {
	super.onDestroy();
	// Dropping the static reference keeps a finished activity from being held after destruction.
	instance = null;
}
/**
 * 返回
 * @param view
 */
@Override
public void back(View view) {
	finish();
}
/**
 * Sends the group id as a query parameter with an empty form body and turns the reply into a
 * member map. The network work runs in the background and the chat launch on the UI thread.
 */
class QunPhotoTask extends AsyncTask<String,Void,HashMap<String,String>>{
	private String sb;
	@Override
	protected HashMap<String, String> doInBackground(String...strings) {
		// The map is returned only when the members were read; a failed request, status check or
		// parsing yields null.
		HashMap<String,String> qunpaddres=new HashMap<>();
		Log.i("dd2", strings[0]);
		HttpPost post;
		DefaultHttpClient httpClient=new DefaultHttpClient();
		try {
			post = new HttpPost("http://api.example/app/index.php?r=index/getgroup&group_id="+strings[0]);
			List<BasicNameValuePair>pairs=new ArrayList<>();
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs,
					"UTF-8");
			post.setEntity(entity);
			HttpResponse response=httpClient.execute(post);
			HttpEntity httpEntity=response.getEntity();
			InputStream inputStream=httpEntity.getContent();
			sb=new String();
			BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
			String	line;
			
			// Lines are joined with no separator, and the whole reply is then parsed as one JSON
			// object.
			while((line=reader.readLine())!=null){
				sb+=line;
			}
			try {
				JSONObject objres=new JSONObject(sb);
				// Only status "1" yields a map; any other status falls through to return null.
				// Each member adds two keys: {phone:"p1", avatar:"a1", name:"n1"} gives p1→a1 and
				// p1name→n1.
				if(objres.getString("status").equals("1")){
					Log.i("5","3");
					JSONArray mesary=objres.getJSONArray("list");
					Log.i("5",mesary+"");
					for(int j=0;j<mesary.length();j++){
						JSONObject curobj=(JSONObject) mesary.get(j);
						qunpaddres.put(curobj.getString("phone"), curobj.getString("avatar"));
						qunpaddres.put(curobj.getString("phone")+"name", curobj.getString("name"));
					}
					Log.i("g", qunpaddres+"");
					return qunpaddres;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			// Runs after success and after every caught failure, closing the client's connections
			// either way.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
		
	}
	@Override
	protected void onPostExecute(HashMap<String, String> result) {
		super.onPostExecute(result);
		Log.i("dsdf",""+result);
		// A null map, from any failed step, shows a toast instead of opening the chat.
		if(result!=null){
			
			Intent intent = new Intent(GroupsActivity.this, ChatActivity.class);
			// it is group chat
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			// The id comes from the static field, not from the argument given to execute.
			intent.putExtra("groupId", groupId);
			intent.putExtra("alluseraddress",result);
			startActivityForResult(intent, 0);
			
		}
		else {
			Toast.makeText(GroupsActivity.this, "群成员信息加载失败", Toast.LENGTH_LONG).show();
		}
	}
	
	
}
}

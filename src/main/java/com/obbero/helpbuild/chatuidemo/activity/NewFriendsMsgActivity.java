/*
 * Shows stored friend invitations, then looks up each sender's avatar and name in the background
 * and redraws the list with them. onCreate reads the messages through the invitation DAO and shows
 * them at once with a plain adapter. It then passes the senders' ids to NewTZFriendTask. The task
 * builds one map for all senders, and onPostExecute installs a new adapter over the same msgs list
 * with that map.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.adapter.NewFriendsMsgAdapter;
import com.obbero.helpbuild.chatuidemo.db.InviteMessgeDao;
import com.obbero.helpbuild.chatuidemo.domain.InviteMessage;
import com.obbero.helpbuild.config.PersonTX;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsMsgActivity extends BaseActivity{
	private ListView listView;
	 List<InviteMessage> msgs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends_msg);
        
        

		listView = (ListView) findViewById(R.id.list);
		InviteMessgeDao dao = new InviteMessgeDao(this);
		 msgs = dao.getMessagesList();
		//设置adapter
		NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		//取邀请人的头像和名字
		String[] froms = new String[msgs.size()];
		// froms keeps the order of msgs with one sender per message, so a sender who sent several
		// invitations is looked up once per message.
		for (int i = 0; i < msgs.size(); i++) {
			froms[i] = msgs.get(i).getFrom();
		}
		new NewTZFriendTask().execute(froms);
		
    }
    
    
    
    /**
	 * 返回
	 * @param view
	 */
	@Override
	public void back(View view){
		finish();
	}
	
//获取图片和关联名字

	class NewTZFriendTask extends AsyncTask<String[],Void,HashMap<String,String>>{

		

	
		@Override
		protected HashMap<String, String> doInBackground(String[]... strings) {
			HashMap<String,String> usermessage=new HashMap<>();
			for(int i=0;i<strings[0].length;i++){
		// Each reply adds phone→avatar and phone+"name"→name; a sender with no avatar still gets
		// an entry, with an empty avatar.
		String	usermes=PersonTX.getPersonTx(strings[0][i]);
		if(usermes!=null&&!usermes.equals("")){
			try {
				JSONObject objres=new JSONObject(usermes);
				if(objres.getString("status").equals("1")){
					// "list" is a JSON array; the user is its first object.
					JSONObject listobj=objres.getJSONArray("list").getJSONObject(0);
					if(listobj.getString("avatar")!=null&&!listobj.getString("avatar").equals("")){
						usermessage.put(listobj.getString("phone"), listobj.getString("avatar"));
						usermessage.put(listobj.getString("phone")+"name", listobj.getString("name"));
					}
					else{
						usermessage.put(listobj.getString("phone"), "");
						usermessage.put(listobj.getString("phone")+"name", listobj.getString("name"));
					}
					
				}
			} catch (JSONException e) {
				// A malformed reply skips only that sender, and the loop goes on to the next.
				e.printStackTrace();
			}
		}
		else {
			// Every null or empty reply is recorded under the fixed key "null", so several
			// failures share one entry.
			usermessage.put("null", "");
		}
			}
			return usermessage;
			
		}
		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			
			super.onPostExecute(result);
			Log.i("g", result+"");
			if(result!=null){
				// The new adapter reuses the msgs list from onCreate and adds the looked-up map.
				NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(NewFriendsMsgActivity.this, 1, msgs,result);
				listView.setAdapter(adapter);
			}
			
		}

	}
	
	
}

/*
 * Creates a private chat group from a typed name through the chat SDK's group manager and returns
 * RESULT_OK to the caller on success. An empty name or a failed call keeps the screen open and
 * shows a toast.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.StringUtil;

/**
 * 新建群组：填群名，保存后回到群组列表
 */
public class NewGroupActivity extends BaseActivity {
	private EditText groupNameEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		Button save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * 创建群组，群名必填
	 */
	private void save() {
		// The name is trimmed, so a name made only of spaces counts as empty and is rejected.
		String groupName = groupNameEditText.getText().toString().trim();
		if (StringUtil.isEmpty(groupName)) {
			Toast.makeText(this, "群组名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The group starts with an empty description and no invited members; the screen closes
			// only if this call doesn't throw.
			EMGroupManager.getInstance().createPrivateGroup(groupName, "", new String[0]);
			setResult(RESULT_OK);
			finish();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(this, "创建群组失败", Toast.LENGTH_SHORT).show();
		}
	}
}

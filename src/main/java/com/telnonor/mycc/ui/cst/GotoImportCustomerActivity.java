/*
 * Shows an import prompt whose submit button opens CustomerImportActivity. When that screen
 * returns, this one always finishes, passing RESULT_OK back to its caller only when the import
 * screen returned RESULT_OK. The back button finishes without setting a result.
 */
package com.telnonor.mycc.ui.cst;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telnonor.appBase.activity.MyccBaseActivity;
import com.telnonor.mycc.R;

public class GotoImportCustomerActivity extends MyccBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_csts_goto_import);
		
	    setTitleBackground(true);
	    setTitleLeftAction(R.drawable.back, new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        		GotoImportCustomerActivity.this.finish();
	        }
	 });
		setTitleName(getString(R.string.customer_import));
		setTitleRight2ActionHide();
		setTitleRight3ActionHide();
	    setTitleRightActionHide();
	    
	    // 提交按钮
	    findViewById(R.id.csts_goto_import_submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GotoImportCustomerActivity.this,
								CustomerImportActivity.class);
						startActivityForResult(intent, 0);
					}
				});
						
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a back press on the import screen, finishes with the default
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
        		setResult(RESULT_OK);
        }
        
        finish();
	}
}

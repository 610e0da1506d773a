package com.telnonor.mycc.ui.cst;

import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.resource.CustomerTagResource;
import com.telnonor.mycc.ui.AbstractTagSelectActivity;

import java.util.ArrayList;

public class CustomerTagSelectActivity extends AbstractTagSelectActivity {
	
	@Override
	protected ArrayList<String> getAssistTags() {
		return CustomerTagResource.getTagList(this);
	}
	
	/**
	 * Builds the full tag list from the stored Tag.typeCst tags. A null or empty result gives
	 * an empty list.
	 */
	@Override
	protected ArrayList<String> getAllTagList() {
		ArrayList<Tag> tagArrays = MyccApplication.getDataManager().getTagsByType(Tag.typeCst);
		ArrayList<String> tagList = new ArrayList<String>();
		if(tagArrays != null && tagArrays.size() != 0) {
			for(Tag tag: tagArrays)
				tagList.add(tag.value);
		}
		return tagList;
	}
}

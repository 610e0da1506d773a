package com.telnonor.mycc.ui.biz;

import com.telnonor.mycc.MyccApplication;
import com.telnonor.mycc.data.bean.Tag;
import com.telnonor.mycc.ui.AbstractTagSelectActivity;

import java.util.ArrayList;

public class BizTagSelectActivity extends AbstractTagSelectActivity{
	@Override
	protected ArrayList<String> getAssistTags() {
		// This screen has no assist tags.
		return null;
	}

	@Override
	protected ArrayList<String> getAllTagList() {
		// Only business tags are used. A null or empty result gives an empty list, never null.
		final ArrayList<Tag> tagArrays = MyccApplication.getDataManager().getTagsByType(Tag.typeBiz);
		final ArrayList<String> tagList = new ArrayList<String>();
		if(tagArrays != null && tagArrays.size() != 0){
			for (Tag tag : tagArrays) {
				tagList.add(tag.value);
			}
		}
		return tagList;
	}

}

/*
 * Lists the questions asked on one agenda item, showing asker, addressee and question text. The
 * constructor looks up a speaker once when the item has exactly one speaker id. getView falls back
 * to that speaker for questions that name none. Rows reuse a ViewHolder kept in the view tag.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class AgendaQuestionListAdapter extends BaseListAdapter {

	static class ViewHolder {
		ImageView photo;
		TextView name;
		TextView nameTo;
		TextView body;		
	}
	
	Speaker uniqueSpeaker;
	AgendaItem agendaItem;
	
	public AgendaQuestionListAdapter(Context context, AgendaItem agendaItem) {
		super(context);
		this.agendaItem = agendaItem;
		ArrayList<String> speakerIds = agendaItem.getSpeakersIds();
		// With zero or several speaker ids uniqueSpeaker stays null, and unaddressed questions
		// show as being for all speakers; a lookup that returns null falls back the same way.
		if (speakerIds.size() == 1) {
			uniqueSpeaker = valrerenContext.getDatabaseManager().getSpeakerRepository().findOneById(speakerIds.get(0));
		}
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final AgendaQuestion agendaQuestion = (AgendaQuestion) getItem(i);
		View rowView = view;
		final ViewHolder viewHolder;
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_type_2, null);
			viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.photo);
			viewHolder.name = (TextView) rowView.findViewById(R.id.name);
			viewHolder.nameTo = (TextView) rowView.findViewById(R.id.nameTo);
			viewHolder.body = (TextView) rowView.findViewById(R.id.body);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// There are three cases: the question's own speaker, the item's only speaker, or a
		// placeholder. The name field always shows the asker's fullName.
		if (agendaQuestion.speaker != null) {
	      new ImageDownloader().download(agendaQuestion.speaker.getPhotoObject().list, viewHolder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig());
			viewHolder.name.setText(agendaQuestion.fullName);
			viewHolder.nameTo.setText(agendaQuestion.speaker.name);
		} else {
			viewHolder.name.setText(agendaQuestion.fullName);
			if (uniqueSpeaker != null) {
				new ImageDownloader().download(uniqueSpeaker.getPhotoObject().list, viewHolder.photo,
						valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig());
				viewHolder.nameTo.setText(uniqueSpeaker.name);
			} else {
				viewHolder.nameTo.setText(R.string.to_all_speakers);
				// With no image list and the question list config, the passed Runnable tints the
				// photo view in the theme colour.
				new ImageDownloader().download(null, viewHolder.photo,
						valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAgendaQuestionListConfig(), new Runnable() {
							@Override
							public void run() {
								Tools.applyColor(viewHolder.photo, context.getResources().getColor(R.color.theme_ui_color));											
							}
						});
			}
		}
		viewHolder.body.setText(agendaQuestion.body);
		return rowView;
	}
}

/*
 * Plain target for Gson to fill straight from an attendee list reply; field names match the JSON
 * keys exactly, so renaming one stops it from being filled.
 */
package com.valreren.app.parser.gson;

import java.util.ArrayList;

public class AttendeeListParser {
	
    public Status status;
    public ArrayList<Attendee> content;
 
	public class Attendee {
		
		public String id;
		public String url; 
	    public String name; 
	    public String email;
	    public Long updated_at;
	    public String company; 
	    public String title;
	    public String bio;
	    public ArrayList<SocialNet> social_nets; 
	    public Boolean has_logged;
	    public Photo photo; 
	    public ArrayList<String> events_to_assist;
	    public ArrayList<Object> tags;
	    public Object custom_data;
	    
	   
	    public Long getUpdatedAtMiliseconds(){
			// updated_at is in epoch seconds: 1700000000 becomes 1700000000000 ms; a null value
			// throws on unboxing.
			return updated_at*1000L;
		}
	    	    
	    private class SocialNet{
	    	public String icon;
	    	public String url;
	    }
	    
	    public class Photo{
	    	public String list_uncropped;
	    	public String detail_carousel;
	    	public String real;
	    	public String list;
	    	public String detail_big;
	    	public String detail_small;
	    	public String detail_medium_rect;
	    	public String detail_medium;
	    }
	}
	
	public class Status
	{
		/**
		 * A primitive int, so a reply without a code leaves 0.
		 */
		public int code;
	}
}

package com.qa;

import java.io.IOException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Main {
	
	@SuppressWarnings("unchecked")
	public static void getId(JSONArray arr)
	{
		JSONObject ob = (JSONObject)arr.get(0);
		// Only the first run's id is printed, followed by a comma. An empty runs array throws
		// IndexOutOfBoundsException.
		System.out.print(ob.get("id").toString() + ",");		
	}
	
    @SuppressWarnings("unchecked")
	public static void main(String[] args) {
    	
    	// Expects three arguments in order: build (milestone name), username, password. Fewer
    	// arguments throw ArrayIndexOutOfBoundsException.
    	String build = args[0];
    	String username = args[1];
    	String password = args[2];
    	String projectId =  "11";
    	// A value of 0 means "not found". A plan id left at 0 is still requested below as
    	// get_plan/0.
    	long milestoneId = 0, platformMasterPlanId = 0, telstraMasterPlanId = 0;
    	APIClient client = new APIClient(System.getProperty("testrail.url", "https://testrail.example/"));
	    client.setUser(username);
	    client.setPassword(password);
	    JSONObject platformMasterPlan = null, telstraMasterPlan = null;
	    JSONArray milestones = null, plans = null, runs = null, entries = null;
	    try 
	    {
	    	// Get all the milestones in a specific project
			milestones = (JSONArray) client.sendGet("get_milestones/" + projectId);
			
			// Get all the master plans in a specific project
		    plans = (JSONArray) client.sendGet("get_plans/" + projectId);	     
		} 
	    catch (IOException e) 
	    {
			// Errors are only printed and execution continues. A failed request leaves its list
			// null, so the loop below then throws NullPointerException.
			e.printStackTrace();
		} 
	    catch (APIException e) 
	    {
			e.printStackTrace();
		}
	    
	    // Get milestone id for specific build, e.g. "Release"
	    for(int i=0; i < milestones.size(); i++)
	    {
	    	JSONObject o = (JSONObject) milestones.get(i);
	    	// If several milestones share the build name, the last one wins. If none match,
	    	// milestoneId stays 0.
	    	if(o.get("name").equals(build)) milestoneId = (Long) o.get("id");
	    }	   
	    
	    // Get both regression master plan ids for specific build (milestone)
	    for(int i=0; i< plans.size(); i++)
	    {
	    	JSONObject o = (JSONObject) plans.get(i);
	    	// Sometimes the value of some attributes of a master plan is null, so if a master plan has null milestone id, information like its id
	    	// could be none of our interests, so those master plans should all be ignored here to avoid null point exception
	    	if(o.get("milestone_id") != null)
	    	{
		    	// The Long is unboxed, so this is a numeric comparison with milestoneId. The
		    	// Platform test runs first, and a later matching plan overwrites an earlier id.
		    	if((Long) o.get("milestone_id") == milestoneId && o.get("name").toString().contains("Platform Regression Master Plan"))
		    		platformMasterPlanId = (Long) o.get("id");	    		
		    	else if((Long) o.get("milestone_id") == milestoneId && o.get("name").toString().contains("Telstra Regression Master Plan"))
		    		telstraMasterPlanId = (Long) o.get("id");
	    	}
	    }
	    
	    try 
	    {			
			// Get all the test runs in a specific project
			runs = (JSONArray) client.sendGet("get_runs/" + projectId);
			
			// Get the platform master plan
		    platformMasterPlan = (JSONObject) client.sendGet("get_plan/" + platformMasterPlanId);
		    
		    // Get the other regression master plan
			telstraMasterPlan = (JSONObject) client.sendGet("get_plan/" + telstraMasterPlanId);
		} 
	    catch (IOException e) 
		{
			// As above, a failed request leaves runs or a plan null, which fails later when it is
			// used.
			e.printStackTrace();
		} 
	    catch (APIException e) 
		{
			e.printStackTrace();
		}
	    
	    // Get ids of the superuser portal runs in the milestone
	    for(int i=0; i < runs.size(); i++)
	    {
	    	// Same as above, ignore those runs with null milestone or description
	    	JSONObject o = (JSONObject) runs.get(i);
	    	// Output order is superuser runs first, then the Telstra reseller run, then platform
	    	// entries in the order the plan returns them.
	    	if(o.get("milestone_id") != null && o.get("description") != null)
	    	{
		    	if((Long)o.get("milestone_id") == milestoneId && o.get("description").toString().contains("MP Superuser Portal Master Plan"))	    	
		    		System.out.print(o.get("id") + ",");
	    	}
	    }		
	    
	    // Get run ids in reseller entry of the other regression master plan
	    entries = (JSONArray) telstraMasterPlan.get("entries");
	    for(int i=0; i< entries.size(); i++)
	    {
	    	JSONObject o = (JSONObject) entries.get(i);
	    	// Calling equals on the name throws if an entry has no name.
	    	if(o.get("name").equals("MP Reseller"))
	    	{
	    		getId((JSONArray)o.get("runs"));
	    	}
	    }
	    
	    // Get all entries in platform master plan
	    entries = (JSONArray)platformMasterPlan.get("entries");
	    for(int i=0; i< entries.size(); i++)
	    {
	    	JSONObject o = (JSONObject) entries.get(i);
	    	if(o.get("name").equals("IAM Identity and Access Management"))    	
	    	{
	    		getId((JSONArray)o.get("runs"));
	    	}
	    	else if(o.get("name").equals("MP Channel Portal - IAM domain tests"))
	    	{
	    		getId((JSONArray)o.get("runs"));
	    	}
	    	else if(o.get("name").equals("MP General Marketplace"))
	    	{
	    		getId((JSONArray)o.get("runs"));
	    	}
	    	else if(o.get("name").equals("MP Channel Portal"))
	    	{
	    		getId((JSONArray)o.get("runs"));
	    	}
	    	else if(o.get("name").equals("MP User permissions"))
	    	{
	    		getId((JSONArray)o.get("runs"));
	    	}
	    	else if(o.get("name").equals("MP Reseller"))
	    	{
	    		getId((JSONArray)o.get("runs"));
	    	}
	    	else if(o.get("name").equals("MP Corporate Portal"))
	    	{
	    		JSONObject ob = (JSONObject)((JSONArray)o.get("runs")).get(0);
	    		System.out.print(ob.get("id") + ",");
	    	}
	    	else if(o.get("name").equals("REST APIs"))
	    	{
	    		JSONObject ob = (JSONObject)((JSONArray)o.get("runs")).get(0);
	    		// println with no trailing comma ends the comma-separated output line. This only
	    		// happens if a "REST APIs" entry exists.
	    		System.out.println(ob.get("id").toString());
	    	}    	
	    }	
    }
}

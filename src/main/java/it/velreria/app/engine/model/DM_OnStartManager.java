/*
 * Orders the app's startup steps: the pre-start steps, then "main", then the post-start steps,
 * then "end". Callers mark steps done with stepCompleted and ask getNextStep for the step after
 * the last completed one, so steps must be completed in merged order. init must run after the pre
 * and post lists are filled, because it copies them into mergedList.
 */
package it.velreria.app.engine.model;

import it.velreria.app.DM_App;
import it.velreria.app.utils.LogUtils;

import java.util.ArrayList;

public class DM_OnStartManager
{
	
	private static final String TAG = LogUtils.makeLogTag(DM_OnStartManager.class);
	
	
	public static final String MAIN_KEY = "main";
	public static final String END_KEY = "end";
	public ArrayList<String> preStartList = new ArrayList<String>();
	public ArrayList<String> postStartList = new ArrayList<String>();
	public ArrayList<String> completedList = new ArrayList<String>();
	public ArrayList<String> mergedList = new ArrayList<String>();
	int position = 0;
	public String instanceCode;
	boolean completed = false;
	boolean started = true;
	
	
	/**
	 * Until init runs, the sequence is just main followed by end.
	 */
	public DM_OnStartManager(){
		mergedList.add(MAIN_KEY);
		mergedList.add(END_KEY);
		
	}
    
    
    public void init(String instanceCode){
		this.instanceCode = instanceCode;
    	mergedList.clear();
    	mergedList.addAll(preStartList);
    	mergedList.add(MAIN_KEY);
    	mergedList.addAll(postStartList);
    	mergedList.add(END_KEY);
    	
    	LogUtils.printTitle(TAG, "ON START MERGED LIST");
    	int i = 0;
    	for(String line : mergedList){
    		LogUtils.wtf(TAG, i++ + "] " + line);
    	}
    }
    
    public void end(){
    	completedList.clear();
    	mergedList.clear();
    	mergedList.add(MAIN_KEY);
    	mergedList.add(END_KEY);
    	
    	completed = true;
    }
    
    public void printCompleted(){
    	int i = 0;
    	for(String line : completedList){
    		LogUtils.wtf(TAG, i++ + "] " + line);
    	}
    }
    
    public boolean isStepCompleted(String stepName){
    	return completedList.contains(stepName);
    }
    
    public boolean isCompleted(){
    	return completed;
    }
    
    public boolean isStarted(){
    	return started;
    }
    
    public void setStarted(){
    	started = true;
    }
    
    
    /**
     * end() also marks the sequence completed, so that flag is cleared again afterwards. The app
     * is then flagged not ready and the manager not started.
     */
    public void reset(){
    	// cancellare la preStartList deve essere una operazione volontaria
    	end();
    	completed = false;
    	DM_App.appIsReady = false;
    	started = false;
    	instanceCode = null;
    }
    
    /**
     * Finds the last completed step in mergedList and returns the step after it, or null when that
     * was the last one. For example, with [a, main, b, end] and completed [a, main], index 1 gives
     * b. A last step not found in mergedList has index -1, so the first step is returned. An empty
     * completed list also gives the first step.
     */
    public String getNextStep(){
    	
    	String nextStepName = null;
    	
    	try{
    		String lastStep = null;
    		// The last step is the last position of the already completed steps list 
    		if(completedList.size() > 0){
    			lastStep = completedList.get(completedList.size()-1);
    			int index = mergedList.indexOf(lastStep);
    			
    			// if there are more steps, send back the next otherwise none
    			if(mergedList.size() > index+1){
    				nextStepName = mergedList.get(index+1);
    			}
    			
    		} else {
    			// send back the first
    			nextStepName = mergedList.get(completedList.size());
    		}
    	} catch (Exception e){
    		e.printStackTrace();
    	}
    	
    	LogUtils.wtf(TAG, "NEXT STEP IS: (" + completedList.size() + ") = " + nextStepName);
    	return nextStepName;
    }



	public void stepCompleted(String stepCode) {
		LogUtils.wtf(TAG, "COMPLETED STEP " + stepCode);
		
		// A step completed again keeps its first position and does not become the last entry.
		if(!completedList.contains(stepCode)){
			completedList.add(stepCode);
		}
	}
    
}

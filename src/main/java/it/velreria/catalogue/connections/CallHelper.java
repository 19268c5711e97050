/*
 * Runs named server operations on AsyncTask background threads and hands each finished Operation
 * to a callback. Each request method builds an Operation keyed by a ConnectionConstants name and
 * records it in a static map. It then starts an ExecutorTask and records that task in a second
 * static map. A request whose name is already in the map is dropped, even if another CallHelper
 * instance started it, and no callback fires for the dropped request. doInBackground picks the
 * ServerCalls method by the operation name. onPostExecute or onCancelled then clears both map
 * entries and notifies the callback of the instance that started the task.
 */
package it.velreria.catalogue.connections;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import it.velreria.catalogue.controller.CurrentState;

import java.util.HashMap;

/**
 * An helper class that perform calls to the server.
 * All the operations are performed on a separate thread, and a callback function is used, to the
 * client to be notified when the operation is completed
 * 
 */
public class CallHelper{
	private static final String TAG = CallHelper.class.getSimpleName();
	
	 // contains all the active operations active
  static private HashMap<String, Operation> activeOperationsStack = new HashMap<String, Operation>();
  
  // contains the active tasks
  static private HashMap<String, ExecutorTask> activeExecutorStack = new HashMap<String, ExecutorTask>();
  
  /*
	 * This interface is used to notify to the client when the operation is completed
	 */
	public interface NotifyCompletionCallback{
		/**
		 * Receives the finished Operation, or null when the task was cancelled; AsyncTask delivers
		 * both on the main thread.
		 */
		void operationCompleted(Operation op);
	}
  
  /**
   * Only the three-argument constructor sets this; the no-argument constructor leaves it null and
   * does not initialise DeviceData.
   */
  Context context;
  /**
   * Read by each ExecutorTask of this instance when it finishes, not when it starts, so replacing
   * it also redirects tasks already running.
   */
  NotifyCompletionCallback callback;
  
  /*
   * set the callback
   */
  public void setCallBack(NotifyCompletionCallback exterenalCallback){
  	callback = exterenalCallback;
  }

  /**
   * Constructors of the class
   */
 public CallHelper(){
  	
  }
  
  /**
   * Fills the static DeviceData shared by every instance: device facts are gathered once per
   * process, and a null username or password keeps whatever value was stored before.
   */
  public CallHelper(Context c, String username, String password){
  	context = c;
  	if(DeviceData.deviceId==null){
  		DeviceData.init(context);
  	}
  	if(username != null){
  		DeviceData.currentUsername = username;
  	}
  	if(password != null){
  		// Only the value returned by ConnectionUtilities.md5 is kept, not the plain password.
  		DeviceData.currentPassword = ConnectionUtilities.md5(password);
  	}
  }
  
  public void checkCredentials(){
  	// The static map allows one running operation per name, so a repeated call while the first is
  	// in flight does nothing.
  	if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_CHECK_CREDENTIALS)){
  		ExecutorTask _operationTask = new ExecutorTask();
      	Operation op = new Operation(ConnectionConstants.OPERATION_CHECK_CREDENTIALS);
      	// The Operation is registered before execute, and the task after it; when this runs on the
      	// main thread, onPostExecute is queued behind it, so the removal there cannot precede this
      	// put.
      	activeOperationsStack.put(ConnectionConstants.OPERATION_CHECK_CREDENTIALS, op);
      	_operationTask.execute(op);
      	activeExecutorStack.put(ConnectionConstants.OPERATION_CHECK_CREDENTIALS, _operationTask);
  	}
  	
  }
  
  public void getBookList(){
  	if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_GET_BOOK_LIST)){
  		ExecutorTask _operationTask = new ExecutorTask();
      	Operation op = new Operation(ConnectionConstants.OPERATION_GET_BOOK_LIST);
      	activeOperationsStack.put(ConnectionConstants.OPERATION_GET_BOOK_LIST, op);
      	_operationTask.execute(op);
      	activeExecutorStack.put(ConnectionConstants.OPERATION_GET_BOOK_LIST, _operationTask);
  	}
  }
  
  /**
   * params[0] is sent as the first argument of ServerCalls.getBookPages; this is the only
   * operation that cancelBookPagesCurrentTask can stop.
   */
  public void getBookPages(String[] params){
	  if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_GET_BOOK_PAGES)){
	  		ExecutorTask _operationTask = new ExecutorTask();
	      	Operation op = new Operation(ConnectionConstants.OPERATION_GET_BOOK_PAGES, params);
	      	activeOperationsStack.put(ConnectionConstants.OPERATION_GET_BOOK_PAGES, op);
	      	_operationTask.execute(op);
	      	activeExecutorStack.put(ConnectionConstants.OPERATION_GET_BOOK_PAGES, _operationTask);
	  	}
  }
  
  /**
   * params needs at least five entries, indexes 0 to 4; a shorter or null array throws inside
   * doInBackground, where it is caught and the Operation is marked failed.
   */
  public void sendBookPages(String[] params){
	  if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_SEND_BOOK_PAGES)){
	  		ExecutorTask _operationTask = new ExecutorTask();
	      	Operation op = new Operation(ConnectionConstants.OPERATION_SEND_BOOK_PAGES , params);
	      	activeOperationsStack.put(ConnectionConstants.OPERATION_SEND_BOOK_PAGES, op);
	      	_operationTask.execute(op);
	      	activeExecutorStack.put(ConnectionConstants.OPERATION_SEND_BOOK_PAGES, _operationTask);
	  	}
	  }
  
  public void getFeedList(){
	  if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_GET_FEED_LIST)){
	  		ExecutorTask _operationTask = new ExecutorTask();
	      	Operation op = new Operation(ConnectionConstants.OPERATION_GET_FEED_LIST);
	      	activeOperationsStack.put(ConnectionConstants.OPERATION_GET_FEED_LIST, op);
	      	_operationTask.execute(op);
	      	activeExecutorStack.put(ConnectionConstants.OPERATION_GET_FEED_LIST, _operationTask);
	  	}
	  }
  
  /**
   * params needs at least two entries, passed after the producer id.
   */
  public void search(String[] params){
	  if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_SEARCH)){
	  		ExecutorTask _operationTask = new ExecutorTask();
	      	Operation op = new Operation(ConnectionConstants.OPERATION_SEARCH , params);
	      	activeOperationsStack.put(ConnectionConstants.OPERATION_SEARCH, op);
	      	_operationTask.execute(op);
	      	activeExecutorStack.put(ConnectionConstants.OPERATION_SEARCH, _operationTask);
	  	}
	  }
  
  /**
   * The whole params array goes to the server call unchanged, with no producer id.
   */
  public void salesActivation(String[] params){
	  if(!activeOperationsStack.containsKey(ConnectionConstants.OPERATION_SALES_ACTIVATION)){
	  		ExecutorTask _operationTask = new ExecutorTask();
	      	Operation op = new Operation(ConnectionConstants.OPERATION_SALES_ACTIVATION , params);
	      	activeOperationsStack.put(ConnectionConstants.OPERATION_SALES_ACTIVATION, op);
	      	_operationTask.execute(op);
	      	activeExecutorStack.put(ConnectionConstants.OPERATION_SALES_ACTIVATION, _operationTask);
	  	}
	  }
  
  
  /**
   * Removing both entries here lets a new getBookPages start at once; any exception, including one
   * from cancel, is swallowed.
   */
  public void cancelBookPagesCurrentTask(){
	  try{
		  ExecutorTask task = activeExecutorStack.get(ConnectionConstants.OPERATION_GET_BOOK_PAGES);
		  if(task!=null){
			  // true asks AsyncTask to interrupt the running thread; onCancelled then runs instead
			  // of onPostExecute.
			  task.cancel(true);
			  activeExecutorStack.remove(ConnectionConstants.OPERATION_GET_BOOK_PAGES);
			  activeOperationsStack.remove(ConnectionConstants.OPERATION_GET_BOOK_PAGES);
		  }
	  }catch(Exception e){
		  
	  }
	  
  }
  
  /*
   * The async task
   */
  private class ExecutorTask extends AsyncTask<Operation, String, Operation>{
  	
  	/**
  	 * Set in doInBackground and read by onCancelled; it stays null if the task is cancelled before
  	 * doInBackground begins.
  	 */
  	Operation currentOp;

		@Override
		protected void onPreExecute() {
			Log.w(TAG, "PRE EXECUTE");
			super.onPreExecute();
		}
		
		@Override
		protected Operation doInBackground(Operation... operations) {
			currentOp = operations[0];
			// CurrentState.currentProducer wins when set; otherwise the resource default is used.
			String PRODUCER_ID = CurrentState.currentProducer;
			if(PRODUCER_ID==null){
				PRODUCER_ID = ConnectionConstants.DEFAULT_PRODUCER_ID;
			}
			
			System.out.println( "--------------------------------------");
			System.out.println( "PRODUCER_ID = "+PRODUCER_ID);
			System.out.println( "USER = "+DeviceData.currentUsername);
			System.out.println( "--------------------------------------");
			// A name matching no branch falls through and the Operation is returned untouched.
			if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_CHECK_CREDENTIALS)){
				
				try {
					operations[0].setResults(ServerCalls.checkCredentials(null));
				} catch (Exception e) {
					e.printStackTrace();
					// Every branch handles failure the same way: flag the Operation as failed and
					// attach the exception, then still return it so the callback sees the error.
					operations[0].setSuccess(false);
					operations[0].setE(e);
				}
				
			} else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_GET_BOOK_LIST)){
					
					try {
						operations[0].setResults(ServerCalls.getBooklist(PRODUCER_ID));
					} catch (Exception e) {
						e.printStackTrace();
						operations[0].setSuccess(false);
						operations[0].setE(e);
					}
					
			} else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_GET_BOOK_PAGES)){
				
				try {
					operations[0].setResults(ServerCalls.getBookPages(operations[0].getParams()[0], PRODUCER_ID));
				} catch (Exception e) {
					e.printStackTrace();
					operations[0].setSuccess(false);
					operations[0].setE(e);
				}
				
			} else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_SEND_BOOK_PAGES)){
				
				try {
					operations[0].setResults(ServerCalls.sendBookPages(PRODUCER_ID, operations[0].getParams()[0], operations[0].getParams()[1], operations[0].getParams()[2], operations[0].getParams()[3], operations[0].getParams()[4]));
				} catch (Exception e) {
					e.printStackTrace();
					operations[0].setSuccess(false);
					operations[0].setE(e);
				}
				
			} else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_GET_FEED_LIST)){
				
				try {
					operations[0].setResults(ServerCalls.getFeedlist(PRODUCER_ID));
				} catch (Exception e) {
					e.printStackTrace();
					operations[0].setSuccess(false);
					operations[0].setE(e);
				}
				
			}  else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_SEARCH)){
				
				try {
					operations[0].setResults(ServerCalls.search(PRODUCER_ID, operations[0].getParams()[0], operations[0].getParams()[1]));
				} catch (Exception e) {
					e.printStackTrace();
					operations[0].setSuccess(false);
					operations[0].setE(e);
				}
				
			}  else if(operations[0].getOperationName().equals(ConnectionConstants.OPERATION_SALES_ACTIVATION)){
				
				try {
					operations[0].setResults(ServerCalls.salesActivation(operations[0].getParams()));
				} catch (Exception e) {
					e.printStackTrace();
					operations[0].setSuccess(false);
					operations[0].setE(e);
				}
				
			} 
			// The same Operation object passed to execute is returned, so the caller's reference
			// carries the results.
			return operations[0];
		}
		
		
		@Override
		protected void onPostExecute(Operation resultOperation) {
			Log.w(TAG, "POST EXECUTE ");
			
			// Entries are removed by name before the callback runs, so the callback may
			// immediately start the same operation again.
			if(resultOperation!=null){
				activeOperationsStack.remove(resultOperation.getOperationName());
				activeExecutorStack.remove(resultOperation.getOperationName());
				// Any exception while reading the results map is only logged, so the callback is
				// still reached.
				try {
					String result = "OPERATION = " + resultOperation.getOperationName().toUpperCase()+"\n ";
					result += "RESPONSE CODE = " + resultOperation.getResults().get("penem-returncode")+"\n ";
					result += "RESULT = " + resultOperation.getResults().get("penem-result")+"\n ";
					result += "MSG = " + resultOperation.getResults().get("penem-returnmessage")+"\n ";
					
					Log.i(TAG, "POST EXECUTE: " + result);
				} catch (Exception e) {
					Log.e(TAG, "_" + e.getMessage());
				}
			}
			
			try{
				// A null callback throws NullPointerException here, which is caught and logged.
				callback.operationCompleted(resultOperation);
			}catch(Exception e){
				Log.e(TAG, "----------------------");
				Log.e(TAG, e.getMessage()+"");
				Log.e(TAG, "----------------------");
			}
			
			super.onPostExecute(resultOperation);
		}
		
		@Override
		protected void onCancelled() {
			// The identity check keeps a cancelled old task from removing the entries of a newer
			// task registered under the same name, for example after cancelBookPagesCurrentTask
			// already removed it and a new one started.
			if(currentOp!=null && activeExecutorStack.get(currentOp.getOperationName()) == this){
				activeExecutorStack.remove(currentOp.getOperationName());
				activeOperationsStack.remove(currentOp.getOperationName());
			}
			 
	        // Passing null is how the callback learns the operation was cancelled.
	        if(callback != null)
	            callback.operationCompleted(null);
			super.onCancelled();
		}
  	
  }
}

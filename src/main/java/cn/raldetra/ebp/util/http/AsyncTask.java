/*
 * A Task subclass with no state whose runTask body is empty.
 */
package cn.raldetra.ebp.util.http;

public class AsyncTask extends Task{
	
	public AsyncTask(){
		
	}

	@Override
	public void runTask() {
	}
}

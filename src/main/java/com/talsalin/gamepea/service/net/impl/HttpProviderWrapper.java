/*
 * Queues requests and starts each one on its own HttpThread. One instance is built when the class
 * loads, and its constructor starts a dispatcher thread that loops forever. The dispatcher waits
 * on threadList while the list is empty and otherwise removes the head and starts it. addRequest
 * builds the HttpThread, appends it and notifies the dispatcher, all under the threadList lock.
 * Requests therefore start in the order they were added but then run concurrently.
 */
package com.talsalin.gamepea.service.net.impl;

import com.talsalin.gamepea.service.net.INetProvider;
import com.talsalin.gamepea.service.net.INetRequest;
import com.talsalin.gamepea.service.net.INetResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 从队列中取出请求线程并启动，队列为空时进入等待
 */
public class HttpProviderWrapper implements INetProvider{
	
	
	private static final int FIRST_ELEMENT =  0;
	
	private static HttpProviderWrapper instance = new HttpProviderWrapper();
	private List<HttpThread> threadList = Collections.synchronizedList(new ArrayList<HttpThread>());
	//synchronized 作用于 线程函数之后 表示任一时刻只有一种线程(读或者写)来访问共享空间
	private HttpProviderWrapper(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpThread thread = null;
				while(true){
					synchronized (threadList) {
						if(threadList.size()<=0){
							try {
								threadList.wait();
								// Re-checks the list after waking, since wait can return without a
								// new element.
								continue;
							} catch (InterruptedException e) {
							}
						}else{
							thread = threadList.get(FIRST_ELEMENT);
							threadList.remove(FIRST_ELEMENT);
						}
					}
					if(thread!=null){
						// Started outside the lock so addRequest is not held up; the dispatcher
						// never waits for the thread to finish.
						thread.start();
					}
				}
			}
		}).start();
	}
	
	public static HttpProviderWrapper getInstance(){
		if(instance == null){
			instance = new HttpProviderWrapper();
		}
		return instance;
	}

	@Override
	public synchronized void addRequest(INetRequest request, INetResponse netResponse) {
		synchronized(threadList){
			HttpThread httpThread = new HttpThread(request, netResponse);
			this.threadList.add(httpThread);
			// A single notify is enough because the dispatcher is the only thread that waits on
			// threadList.
			threadList.notify();
		}
	}
}

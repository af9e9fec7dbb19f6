/*
 * Wraps a TreeSet that, once full, drops its last element after each successful add, so it keeps
 * at most maxSize of the lowest-ordered elements. Ordering comes from natural order or from the
 * given comparator.
 */
package com.talrolia.cache.util;

import java.util.Comparator;
import java.util.TreeSet;

/** 
 * 固定大小的TreeSet对象，达到最大限制后，如果添加成功，将自动移除表尾的对象
 * 排序规则由TreeSet决定
 */ 
public class FixedTreeSet<E> {
	private TreeSet<E> treeSet = null;
	private int maxSize = 0;

    public FixedTreeSet(int maxSize) {  
    	this.maxSize = maxSize;
    	treeSet = new TreeSet<E>();
    }
    
    public FixedTreeSet(int maxSize,Comparator<? super E> comparator){
    	this.maxSize = maxSize;
    	treeSet = new TreeSet<E>(comparator);
    }
    
    public boolean add(E e){
    	boolean ret; 
    	// A maxSize of zero or less means the set is unbounded; below the limit an add just grows
    	// the set.
    	if( maxSize <= 0 || maxSize > size() ){
    		ret = treeSet.add(e);
    	} else {
    		ret = treeSet.add(e);
    		if( ret == true ){
    			// With maxSize 3 holding {1,2,3}, adding 0 evicts 3, while adding 5 inserts and
    			// then evicts 5 itself, returning true with the set unchanged.
    			pollLast();
    		}
    	}
    	return ret;
    }
    
    /**
     * first and last throw NoSuchElementException on an empty set, unlike the poll methods, which
     * return null.
     */
    public E first(){
    	return treeSet.first();
    }
    
    public E last(){
    	return treeSet.last();
    }
    
    public E pollFirst(){
    	E te;
    	if( isEmpty() ){
    		te = null;
    	} else {
    		te = treeSet.first();
    		if( te != null ){
    			treeSet.remove(te);
    		}
    	}
    	return te;
    }
    
    public E pollLast(){
    	E te;
    	if( isEmpty() ){
    		te = null;
    	} else {
    		te = treeSet.last();
    		if( te != null ){
    			treeSet.remove(te);
    		}
    	}
    	return te;
    }
    
    public boolean contains(E e){
    	return treeSet.contains(e);
    }
    
    public boolean remove(E e){
    	return treeSet.remove(e);
    }
    
    public int size(){
    	return treeSet.size();
    }
    
    public boolean isEmpty(){
    	return treeSet.size() == 0;
    }
    
    public void clear(){
    	treeSet.clear();
    }
}

/*
 * Maps int keys to int values in an unbalanced binary search tree; insert walks recursively down
 * from m_root, and keys and values read the tree in order into arrays sized by m_nCount. Tree
 * height, and so recursion depth, depends on insertion order: ascending inserts build one
 * right-leaning chain.
 */
package com.draledex.jezpdf.builder.util;

public class CBinaryTreeIntToInt
{
	static class Node
	{
		public Node left;
		public Node right;
		public int key;
		public int value;
	}
	
	private Node m_root;
	private int m_nCount;
	
	/**
	 * An equal key overwrites the value without counting, so m_nCount stays the number of distinct
	 * keys.
	 */
	protected void _insert( Node node, int key, int value )
	{
		if( key < node.key )
		{
			if( node.left == null )
			{
				node.left = new Node();
				node.left.key = key;
				node.left.value = value;
				m_nCount++;
			}
			else
				_insert( node.left, key, value );
		}
		else if( key > node.key )
		{
			if( node.right == null )
			{
				node.right = new Node();
				node.right.key = key;
				node.right.value = value;
				m_nCount++;
			}
			else
				_insert( node.right, key, value );	
		}
		else
			node.value = value;
	}
	
	/**
	 * A missing key throws an Exception with message "Not found" rather than returning a sentinel,
	 * since any int can be a stored value.
	 */
	protected int _find( Node node, int key ) throws Exception
	{
		if( key < node.key )
		{
			if( node.left == null )
				throw new Exception( "Not found" );
			return _find( node.left, key );
		}
		else if( key > node.key )
		{
			if( node.right == null )
				throw new Exception( "Not found" );
			return _find( node.right, key );	
		}
		else
			return node.value;
	}
	
	public CBinaryTreeIntToInt()
	{
	
	}
	public void insert( int key, int value )
	{
		if( m_root == null )
		{
			m_root = new Node();
			m_root.key = key;
			m_root.value = value;
			m_nCount++;
		}
		else
			_insert( m_root, key, value );
	}
	
	public int size()
	{
		return m_nCount;
	}
	
	// 키 순회
	public int _traverseKey( Node node, int[] p, int index )
	{
		// The in-order walk returns the next free index, so left, node and right fill p in
		// ascending key order; e.g. keys 5, 2, 8 inserted come out as [2, 5, 8].
		if( node == null )
			return index;
		
		index = _traverseKey( node.left, p, index );
		p[index++] = node.key;
		index = _traverseKey( node.right, p, index );
		
		return index;
	}
	
	// 값 순회
	public int _traverseValue( Node node, int[] p, int index )
	{
		if( node == null )
			return index;
		
		index = _traverseValue( node.left, p, index );
		p[index++] = node.value;
		index = _traverseValue( node.right, p, index );
		
		return index;
	}
	public int[] keys()
	{
		// Relies on m_nCount equalling the node count so the walk fills the array exactly.
		int[] p = new int[m_nCount];
		int index = 0;
		_traverseKey( m_root, p, index );
		return p;
	}
	public int[] values()
	{
		int[] p = new int[m_nCount];
		int index = 0;
		_traverseValue( m_root, p, index );
		return p;
	}
	
	public int get( int key ) throws Exception 
	{
		// An empty tree throws NullPointerException, while a key missing from a non-empty tree
		// throws the Exception from _find.
		if( m_root == null )
			throw new NullPointerException();
		return _find( m_root, key );
	}
}

/*
 * Maps String keys to arbitrary objects in an unbalanced binary search tree ordered by
 * String.compareTo; insert and get walk recursively from m_root, and keys and values copy the tree
 * out in key order into arrays sized by m_nCount. A lookup miss yields null instead of throwing.
 */
package com.draledex.jezpdf.builder.util;

public class CBinaryTreeStringToObject
{
	static class Node
	{
		public Node left;
		public Node right;
		public String key;
		public Object value;
	}
	
	private Node m_root;
	private int m_nCount;
	
	/**
	 * Keys order by UTF-16 code units, so "B" sorts before "a"; an equal key replaces the value
	 * without changing m_nCount, and the key must not be null once a root exists since compareTo
	 * is called on it.
	 */
	protected void _insert( Node node, String key, Object value )
	{
		if( key.compareTo( node.key ) < 0 )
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
		else if( key.compareTo( node.key ) > 0 )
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
	 * Returning null on a miss means a stored null value cannot be told apart from an absent key.
	 */
	protected Object _find( Node node, String key )
	{
		if( key.compareTo( node.key ) < 0 )
		{
			if( node.left == null )
				return null;
			return _find( node.left, key );
		}
		else if( key.compareTo( node.key ) > 0 )
		{
			if( node.right == null )
				return null;
			return _find( node.right, key );	
		}
		else
			return node.value;
	}
	
	public CBinaryTreeStringToObject()
	{
	
	}
	public void insert( String key, Object value )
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
	public int _traverseKey( Node node, String[] p, int index )
	{
		// Fills p left, node, right and hands back the next index, so keys come out sorted by
		// compareTo.
		if( node == null )
			return index;
		
		index = _traverseKey( node.left, p, index );
		p[index++] = node.key;
		index = _traverseKey( node.right, p, index );
		
		return index;
	}
	
	// 값 순회
	public int _traverseValue( Node node, Object[] p, int index )
	{
		if( node == null )
			return index;
		
		index = _traverseValue( node.left, p, index );
		p[index++] = node.value;
		index = _traverseValue( node.right, p, index );
		
		return index;
	}
	public String[] keys()
	{
		String[] p = new String[m_nCount];
		int index = 0;
		_traverseKey( m_root, p, index );
		return p;
	}
	public Object[] values()
	{
		// The values array follows key order, so values()[i] pairs with keys()[i].
		Object[] p = new Object[m_nCount];
		int index = 0;
		_traverseValue( m_root, p, index );
		return p;
	}
	
	public Object get( String key )
	{
		// An empty tree returns null, the same answer as a missing key.
		if( m_root == null )
			return null;
		return _find( m_root, key );
	}
}

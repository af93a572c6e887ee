/*
 * Maps short keys to short values in an unbalanced binary search tree: insert walks recursively
 * from m_root, get searches the same way, and keys and values copy the tree out in key order into
 * arrays sized by m_nCount. Keys compare as signed numbers, so how deep the tree grows depends
 * only on the order of inserts.
 */
package com.draledex.jezpdf.builder.util;

public class CBinaryTreeShortToShort
{
	static class Node
	{
		public Node left;
		public Node right;
		public short key;
		public short value;
	}
	
	private Node m_root;
	private int m_nCount;
	
	/**
	 * A repeated key replaces the stored value and leaves m_nCount alone, so the count tracks
	 * distinct keys.
	 */
	protected void _insert( Node node, short key, short value )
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
	 * A missing key throws an Exception with message "Not found" instead of returning a sentinel,
	 * since every short is a possible value.
	 */
	protected short _find( Node node, short key ) throws Exception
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
	
	public CBinaryTreeShortToShort()
	{
	
	}
	public void insert( short key, short value )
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
	public int _traverseKey( Node node, short[] p, int index )
	{
		// Each call returns the next free slot, giving ascending signed order; e.g. keys 0x7FFF, 0
		// and -1 come out as [-1, 0, 32767].
		if( node == null )
			return index;
		
		index = _traverseKey( node.left, p, index );
		p[index++] = node.key;
		index = _traverseKey( node.right, p, index );
		
		return index;
	}
	
	// 값 순회
	public int _traverseValue( Node node, short[] p, int index )
	{
		if( node == null )
			return index;
		
		index = _traverseValue( node.left, p, index );
		p[index++] = node.value;
		index = _traverseValue( node.right, p, index );
		
		return index;
	}
	public short[] keys()
	{
		// The array length comes from m_nCount, which must match the number of nodes for the
		// traversal to fill it exactly.
		short[] p = new short[m_nCount];
		int index = 0;
		_traverseKey( m_root, p, index );
		return p;
	}
	public short[] values()
	{
		short[] p = new short[m_nCount];
		int index = 0;
		_traverseValue( m_root, p, index );
		return p;
	}
	
	public short get( short key ) throws Exception 
	{
		// With no root this throws NullPointerException; a key absent from a non-empty tree
		// instead raises the "Not found" Exception.
		if( m_root == null )
			throw new NullPointerException();
		return _find( m_root, key );
	}
}

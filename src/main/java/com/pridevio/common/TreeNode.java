package com.pridevio.common;

import java.io.Serializable;
import java.util.List;

/**
 * A node of the knowledge-point tree handed to the knowledge point picker.
 */
public class TreeNode implements Serializable {

	/** The knowledge point's name. */
	public String name;

	/** Narrower points below it; may be null. */
	public List<TreeNode> children;
}

/*
 * Abstract view that can produce a reflected copy of itself.
 */
package com.mellario.launcher3d.pbc.view;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mellario.view.View3D;

public abstract class ReflectView3D extends View3D
{

	public ReflectView3D(String name)
	{
		super(name);
	}

	public ReflectView3D(String name, TextureRegion tr)
	{
		super(name, tr);
	}

	public ReflectView3D(String name, Texture texture)
	{
		super(name, texture);
	}

	public ReflectView3D(String name, float width, float height)
	{
		super(name, width, height);
	}

	/**
	 * Implementations return a new, separate view of their own kind; WidgetView3D copies its
	 * geometry and cell placement into it.
	 */
	public abstract ReflectView3D createReflectView();
	
}

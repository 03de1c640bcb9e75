package com.alvozo.jdd.util.inifile;

/**
 * Callback interface for the events of parsing an ini file.
 */
public interface IIniHandler
{
	public void startIniFile();

	public void endIniFile();

	/**
	 * Returns the name under which the section is actually stored, which can differ from the name
	 * passed in.
	 */
	public String startSection(String sectionName);

	public void endSection();

	public void handleOption(String name, String value);
}

package com.alvozo.jdd.util.inifile;

/**
 * Possible handling for redefined sections.
 */
public enum ERedefinedSection
{
    /** merge the options of the redefined section with the older */
    MERGE,       
    
    /** don't allow redefinition (default) */  
    DENY,        
    
    /** remove the old section content and put in the new content */ 
    REPLACE,    
    
    /** store the redefined section under the name {@code <section>_<number>} */
    RENAME    
}

/*
 * Wraps a numeric booking status code, defaulting to 15, compared by code alone.
 */
package app.billing;

public class Status 
{
	//status code
	public int code = 15;
	
	public Status()
	{
	}
	
	@Override
	public boolean equals(Object other)
	{
		Status  st= (Status)other;
		
		return this.code == st.code;
	}
	
	public Status(int code)
	{
		this.code = code;
	}
}

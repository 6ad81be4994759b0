package com.ca.arcflash.ha.vmwaremanager.vapi;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class StringUtils
{
	private static Logger logger = Logger.getLogger(StringUtils.class);

	private static List<Field> getAllFields(Class<?> type)
	{
	  List<Field> fields = new ArrayList<Field>();
	  for (Class<?> c = type; c != null && c.getName().startsWith("com.ca"); c = c.getSuperclass())
	  {
	         fields.addAll(0, Arrays.asList(c.getDeclaredFields()));
	  }
	  return fields;
	}
	
	private static Method getMethod(Class<?> cls, Field field) throws NoSuchMethodException
	{
		Method method = null;
		if(cls != null && field != null)
		{
			try
			{
				if(!field.getType().getName().equals("boolean") && !Boolean.class.isAssignableFrom(field.getType()))
				{
					method = cls.getMethod("get" + com.sun.xml.internal.ws.util.StringUtils.capitalize(field.getName()));
				}
				else if(field.getName().startsWith("is"))
				{
					method = cls.getMethod(field.getName());
				}
				else
				{
					method = cls.getMethod("is" + com.sun.xml.internal.ws.util.StringUtils.capitalize(field.getName()));
				}
			}
			catch(NoSuchMethodException ex)
			{
				method = cls.getMethod("get"+field.getName());
			}
		}
		return method;
	}
	
	public static String object2String(Object object)
	{
		String result = "";
		if(object != null)
		{
			if(object instanceof String || object.getClass().isPrimitive() || object instanceof Number || object instanceof Boolean)
			{
				result += object;
			}
			else if(object.getClass().isArray())
			{
				result += "[ ";
				boolean first = true;
				for(int i = 0; i < Array.getLength(object); i++)
				{
					Object item = Array.get(object, i);
					if(first)
						first = false;
					else
						result += ", ";
					result += object2String(item);
				}
				result += " ]";
			}
			else if (object instanceof Iterable)
			{
				result += "[ ";
				boolean first = true;
				for(Object item : (Iterable) object)
				{
					if(first)
						first = false;
					else
						result += ", ";
					result += object2String(item);
				}
				result += " ]";				
			}
			else if(object.getClass().getName().startsWith("com.ca"))
			{
				result += object.getClass().getSimpleName() + ": { ";
				List<Field> fields = getAllFields(object.getClass());
				boolean first = true;
				for(Field field : fields)
				{
					try
					{
						Method getMethod =  getMethod(object.getClass(), field);
						if(getMethod != null)
						{
							Object fieldObject = getMethod.invoke(object);
							if(field.getType().getName().equals("java.lang.String") || 
							   field.getType().isPrimitive() || 
							   field.getType().getName().startsWith("com.ca") || 
							   field.getType().isArray() || 
							   Iterable.class.isAssignableFrom( field.getType()) ||
							   Number.class.isAssignableFrom(field.getType()) ||
							   Boolean.class.isAssignableFrom(field.getType())
							   )
							{
								if(first)
									first = false;
								else
									result += "; ";
								result += field.getName() + " = " + object2String(fieldObject);
							}
						}
					}
					catch (NoSuchMethodException ex)
					{
						logger.debug("No such Method:",ex); 
					}
					catch (Exception e)
					{
						logger.error("Exception encountered during encrypting a field", e);
					}
				}

				result += " }";
			}
		}
		return result;
	}

	public static String md5(String text)
	{
		String result = "";
		if (text != null && !text.isEmpty())
		{
			MessageDigest md;
			try
			{
				md = MessageDigest.getInstance("MD5");
				md.update(text.getBytes());
				byte[] byteData = md.digest();
				BigInteger number = new BigInteger(1, byteData);
				result = number.toString(16);
			}
			catch (Exception e)
			{
				logger.error("Failed to digest text", e);
			}
		}
		return result;
	}
	
	public static String getHostname(String url)
	{
		String result = null;
		int start = url.indexOf("://");
		start = start == -1? 0 : start + 3;
		int end = url.indexOf(":", start);
		if( end != -1)
		{
			result = url.substring(start, end);
		}
		else
		{
			result = url.substring(start);
		}
		return result;
	}
}

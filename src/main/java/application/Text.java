/*
 * Parses numbers out of delimited text into lists of doubles using several interchangeable
 * routines, which main times against each other and against String.split. split(String) and
 * splitString scan one character at a time: a token grows while isValid accepts the character and
 * ends at the first rejected one. splitFastDouble does the same scan but tests the range inline
 * before the exception lookup. getDoubleArray works separately, expanding a comma list of literals
 * and range expressions into values. All methods are static and keep no state between calls.
 */
package application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Text {
	/**
	 * Inclusive character-code range accepted as part of a token; EXCEPTIONS lists further
	 * accepted codes outside it.
	 */
	private static int MINIMUM_NUMBER =48; 
	private static int MAXIMUM_NUMBER =57; 
	private static int[] EXCEPTIONS = {69,101,45,46};
	
	public static void main(String[] args) {
	    String input = "3.3\t0.45625188\t1000.00000\t999999.9\t1E9\t1.01E-3";
	  
	    int iterations = 1000000;
	    // warm-up run before timing
	    System.out.println(splitFastDouble(input).size());
		
		long time = System.nanoTime();
		// Each loop repeats the same parse a million times, and the printed figure is the elapsed
		// time in seconds.
		for(int i=0;i<iterations;i++)splitFastDouble(input);
		long end = System.nanoTime();
		System.out.println("SPLIT FAST = " +((double)end-(double)time)/1000000000);
		
		long time2 = System.nanoTime();
		for(int i=0;i<iterations;i++)split(input,"\t") ;
		long end2 = System.nanoTime();
		System.out.println("SPLIT TOKENIZER = " +((double)end2-(double)time2)/1000000000);
		
		long time3 = System.nanoTime();
		for(int i=0;i<iterations;i++)split(input);
		long end3 = System.nanoTime();
		System.out.println("SPLIT NORM = " +((double)end3-(double)time3)/1000000000);
		
		long time4 = System.nanoTime();
		// Baseline of String.split plus Double.valueOf, which does not skip bad tokens.
		for(int i=0;i<iterations;i++) 
		{ ArrayList<Double> repo = new ArrayList<Double>() ;
		  String[] split2 = input.split("\t");
		  for(String temp : split2)
				repo.add(Double.valueOf(temp));
		}
		long end4 = System.nanoTime();
		System.out.println("SPLIT STRING = " +((double)end4-(double)time4)/1000000000);
	}
	
	/**
	 * Parses every token between the given delimiters as a double, skipping tokens that are not numbers.
	 */
	public static ArrayList<Double> split(String var, String delims)
	{
		  StringTokenizer st = new StringTokenizer(var, delims);
		  ArrayList<Double> repo = new ArrayList<Double>() ;
		  
		  // A token that Double.valueOf rejects is dropped silently, so the result can be shorter
		  // than the token count.
		  while(st.hasMoreTokens())
		  try {
			repo.add(Double.valueOf(st.nextToken()));}
		  catch(Exception exc) { }		  
		  
		  return repo ;		  
	}
	
	/**
	 * Runs the same scan as split(String) but keeps the raw token text, so no token is dropped for
	 * being unparsable.
	 */
	public static ArrayList<String> splitString(String var)
	{
		String tempVar = "" ;
		ArrayList<String> repo = new ArrayList<String>() ;
		
		boolean seq = false;
		
		for(int i=0;i<var.length();i++)
		{
			char temp = var.charAt(i);
			// seq is true while inside a token; a rejected character ends the token, and rejected
			// characters before a token are skipped.
			if(seq)
			{
				if(isValid(temp))tempVar+=temp;
				else
				{
					try {
					repo.add(tempVar);
					}catch(Exception exc) { exc.printStackTrace(); }
					seq= false;
					tempVar = "" ;
					
				}
			}
			else
			{
				if(isValid(temp))
				{
					tempVar+=temp;
					seq = true;
				}
			}
		}
		// Adds a token that runs to the end of the input, since no trailing delimiter closes it.
		if(seq) {
			try {
				repo.add(tempVar);
				}catch(Exception exc) { exc.printStackTrace(); }
		}
		
		return repo ;
	}
	public static ArrayList<Double> split(String var)
	{
		String tempVar = "" ;
		ArrayList<Double> repo = new ArrayList<Double>() ;
		
		boolean seq = false;
		
		for(int i=0;i<var.length();i++)
		{
			char temp = var.charAt(i);
			if(seq)
			{
				if(isValid(temp))tempVar+=temp;
				else
				{
					// Failed conversions are swallowed here, so a run of accepted characters that
					// is not a number simply vanishes.
					try {
					repo.add(Double.valueOf(tempVar));
					}catch(Exception exc) { }
					seq= false;
					tempVar = "" ;
					
				}
			}
			else
			{
				if(isValid(temp))
				{
					tempVar+=temp;
					seq = true;
				}
			}
		}
		if(seq) {
			try {
				repo.add(Double.valueOf(tempVar));
				}catch(Exception exc) { }
		}
		
		return repo ;
	}
	
	public static ArrayList<Double> splitFastDouble(String var)
	{
		String tempVar = "" ;
		ArrayList<Double> repo = new ArrayList<Double>() ;

		for(int i=0;i<var.length();i++)
		{
			char temp = var.charAt(i);
			// Codes in the range are appended without the EXCEPTIONS lookup; only codes outside it
			// go through the loop.
			if(temp < MINIMUM_NUMBER || temp > MAXIMUM_NUMBER)
			{
				if(!isValid((int)temp))
				{
					// Consecutive delimiters leave tempVar empty, so this check keeps them from
					// producing entries.
					if(tempVar.length()!=0)
					try {
						repo.add(Double.valueOf(tempVar));
						
						
						}catch(Exception exc) { exc.printStackTrace(); }
					tempVar = "" ;
				}
				else
					tempVar+=temp;
			}
			else tempVar+=temp;
		}

		// The final token is converted with no length check; on empty input Double.valueOf throws,
		// the stack trace is printed, and the list is returned as built.
		try {
			repo.add(Double.valueOf(tempVar));
			tempVar = "" ;
			}catch(Exception exc) { exc.printStackTrace(); }	
		
		return repo ;
	}
	
	/**
	 * Accepts a code in the range or one listed in EXCEPTIONS.
	 */
	private static boolean isValid(char var) 
	{
		if(var>=MINIMUM_NUMBER && var <=MAXIMUM_NUMBER)return true;
	
		for(int code : EXCEPTIONS)
			if(code == var)return true;
		
		return false;
	}

	/**
	 * Tests only the EXCEPTIONS codes, so callers must test the range first, as splitFastDouble
	 * does.
	 */
	private static boolean isValid(int var) 
	{
		for(int code : EXCEPTIONS)
			if(code == var)return true;
		
		return false;
	}
	
	/**
	 * Expands a comma-separated series description into its list of values.
	 */
	public static ArrayList<Double> getDoubleArray(String SERIES) {
		ArrayList<Double> answer = new ArrayList<Double>();
		try {
		
		String convert = SERIES ;
		// Brackets and spaces are stripped first, so "[1, 2]" and "1,2" parse the same.
		convert = convert.replaceAll("\\(", "") ;
		convert = convert.replaceAll("\\)", "") ;
		convert = convert.replaceAll("\\[", "") ;
		convert = convert.replaceAll("\\]", "") ;
		convert = convert.replaceAll(" ", "") ;

		String[] split = convert.split(",");
		
		for(int i = 0;i<split.length;i++)
		{
			
			// A part with exactly three colon fields is start:step:max. Any other part is read as
			// a single literal from its first field, and a bad literal is skipped.
			String[] getExp = split[i].split(":");
			if(getExp.length == 3)
			{
				String temp = getExp[0] ;
				String temp2 = getExp[1] ;
				String temp3 = getExp[2] ;
							
				String[] powerTerm = temp.split("\\^");
					
				double max = Double.valueOf(temp3.replace('^', Character.MIN_VALUE).replace('(', Character.MIN_VALUE).replace(')', Character.MIN_VALUE)) ;
				
				// The power form base^e1;e2:step:max raises base to each exponent from every start
				// up to max, e.g. "2^0:1:3" gives 1, 2, 4, 8.
				if(powerTerm.length == 2) // POWER SEQUENCE
				{	
			
					String powBase = powerTerm[0] ;
					String expString = powerTerm[1];
					
					String[] powerseries = expString.split(";") ;
					ArrayList<Double> repo = new ArrayList<Double>();
					for(String var : powerseries)
						repo.add(Double.valueOf(var.replace('^', Character.MIN_VALUE).replace('(', Character.MIN_VALUE).replace(')', Character.MIN_VALUE)));
					
					double base = Double.valueOf(powBase.replaceAll("^", "")) ;
					
					double exponentStep = Double.valueOf(temp2) ;

					// A non-positive exponent step discards everything gathered so far and returns
					// an empty list.
					if(exponentStep<=0)
					{
						answer = new ArrayList<Double>();
						return answer ;
					}
								
					for(Double varI : repo)
					for(double exp = varI;exp<=max+0.000000000001;exp+=exponentStep)
					{
						answer.add(Math.pow(base, exp)) ;
					}
				}
				else
				{
					// A step beginning with '*' multiplies instead of adding: "1:*10:1000" gives
					// 1, 10, 100, 1000, with the 0.1 slack on max absorbing rounding.
					if(temp2.charAt(0) == '*'  ) // MULTIPLIER SEQUENCE
					{
					
					String[] powerseries = temp.split(";") ;
					ArrayList<Double> repo = new ArrayList<Double>();
					for(String var : powerseries)
						repo.add(Double.valueOf(var.replace('(', Character.MIN_VALUE).replace(')', Character.MIN_VALUE).replace('^', Character.MIN_VALUE)));
					double multiplier = Double.valueOf(temp2.replaceAll("\\*", ""));
														
					for(Double varI : repo)
					{
						double currentValue = varI ;
						// Only a positive start and a multiplier above 1 grow past max.
						if(currentValue<=0 || multiplier<=1) continue;
										
						
						while(currentValue<=max+0.1)
						{
							answer.add(currentValue) ;
							currentValue*=multiplier;
						}
					}
					
				}
				else // arithmetical sequence
				{
					
					String[] powerseries = temp.split(";") ;
					ArrayList<Double> repo = new ArrayList<Double>();
					for(String var : powerseries)
						repo.add(Double.valueOf(var));
					double step = Double.valueOf(temp2) ;
					
														
					// Unlike the power form, a non-positive step only skips this part and keeps
					// earlier values.
					if(step<=0)continue ;
						
					for(Double varI : repo)
					for(double exp = varI;exp<=max+0.000000000001;exp+=step)
					{
						answer.add(exp) ;
					}
				}
				}
			}
			else
			{
			try{	
			answer.add(Double.valueOf(getExp[0])) ;
			}catch(Exception exc) {}
			}
		}
		
		return answer ;
		}
		catch(Exception exc)
		{
			return answer;
		}
	}

}

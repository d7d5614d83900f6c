import java.util.StringTokenizer;

/**
 * 
 * <p>Class <code>CConic</code> is a subclass of 
 * {@link XY2LtLg} for conic projections.</p> 
 * <p>Method {@link CConic#init(String,int,int)} takes a comma-delimited 
 * string of values that define the projection.</p>
 * 
 */
class CConic extends XY2LtLg{

	static final double PIO2	= (Math.PI*0.5);

	int		X0,Y0,HO2,WO2;
	double	Kl,Kh,B;

    double[] projParam;

	public void init(String projData,int width,int height)
	/*
	 * Initialize conversion class.
	 *
	 * The string consists of exactly four comma-separated values,
	 * each given as degrees and minutes (DDDMM) and converted to degrees.
	 */
	{
		int	i;
		int	deg,min;
		StringTokenizer	tok;

		/*
		 * Parse projection data:  (switches into doubles)
		 */
		tok = new StringTokenizer(projData,",");
		projParam = new double[4];
		for(i=0;i<4;i++)
		{
			if(tok.hasMoreTokens())
			{
			projParam[i] = Double.parseDouble(tok.nextToken());

				
				// The int cast binds before the division, so 12530 becomes deg 125, min 30, giving
				// 125.5 degrees; any fraction below one minute is dropped.
				deg = (int)projParam[i]/100;
				min = (int)projParam[i]-(deg*100);
				projParam[i] = deg + (double)min/60;
			}
			else
			{
				// A short list leaves projParam null, so the later init(width,height) skips
				// setting up the projection.
				projParam = null;
				return;
			}
		}
		// More than four values is rejected the same way as fewer.
		if(tok.hasMoreTokens())
		{
			projParam = null;				
			return;
		}
        super.init(projData,width,height);

		if(imagewidth==0 || imageheight==0)
		return;
	
		X0 = WO2 = imagewidth/2;
		Y0 = HO2 = imageheight/2;

		// Moves the origin along y so that latitude projParam[2] falls at the image centre, with
		// projParam[3] degrees spanning half the height.
		Y0 = (int)(HO2-(((90.0-projParam[2])*HO2)/projParam[3]));

		// Degrees of latitude per pixel of distance from the origin.
		Kl = projParam[3]/HO2;
		// Scales the angle to the image corner so that it maps to projParam[1] degrees of
		// longitude.
		Kh = projParam[1]/Math.atan2(WO2,HO2-Y0);
		B = projParam[0];

		return;
	}

    /**
     * Recomputes the same constants for a new image size, but only once a valid string has been
     * parsed.
     */
    public void init(int width,int height) {
		super.init(width,height);

		if(imagewidth==0 || imageheight==0 || projParam==null)
		return;
	
		X0 = WO2 = imagewidth/2;
		Y0 = HO2 = imageheight/2;

		Y0 = (int)(HO2-(((90.0-projParam[2])*HO2)/projParam[3]));

		Kl = projParam[3]/HO2;
		Kh = projParam[1]/Math.atan2(WO2,HO2-Y0);
		B = projParam[0];

		return;
    }

	public DoublePoint	translate(int x,int y)
	/*
	 * CConic.translate
	 */
	{
		double	Lat,Lon;

        // With no image size the pixel coordinates are returned unchanged.
        if(imagewidth==0 || imageheight==0)
			return(new DoublePoint(x,y));

		// Latitude falls linearly with pixel distance from the origin, being 90 at the origin
		// itself.
		Lat = 90.0-(Kl*Math.sqrt(((X0-x)*(X0-x))+((Y0-y)*(Y0-y))));
		Lon = (Kh*Math.atan2(x-X0,y-Y0))+B;

		return(new DoublePoint(Lat,Lon));
	}
}

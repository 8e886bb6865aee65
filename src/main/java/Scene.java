import javax.microedition.lcdui.Graphics;

// Game state interface that scenes implement
interface Scene  {

	void update() ;	
	void paint2(Graphics g) ;
	void finish();
	void start();
}

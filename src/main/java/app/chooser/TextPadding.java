package app.chooser;

public class TextPadding {

    public static final String[] names = {"WINELOVE","DICAMIKI"};

    // Pads alternately on the left and on the right until the text has the given length
    public static String padTo(String text, int length){
        // Starting at 1 puts the first space on the left, so "ab" padded to 5 becomes "  ab ".
        // Text already at or above length is returned unchanged.
        int index=1;
        while(text.length()<length){
            if(index==0){
                text = text + " ";
            }else{
                text = " " + text;
            }
            index = (index+1)%2;
        }
        return text;
    }
}

package com.ixdemex.controll.fillter;

/**
 * 3D grid: the picture is cut into square cells of gridSize pixels whose top and left edges are
 * lightened and bottom and right edges darkened by depth, so each cell looks raised.
 */
public class ThreeDGridFilter implements IImageFilter {
    private final int gridSize;
    private final int depth;

    public ThreeDGridFilter(int gridSize, int depth) {
        this.gridSize = gridSize;
        this.depth = depth;
    }

    @Override
    public Image process(Image image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int d = 0;
                if (x % gridSize == 0 || y % gridSize == 0) {
                    d = depth;
                } else if (x % gridSize == gridSize - 1 || y % gridSize == gridSize - 1) {
                    d = -depth;
                }
                if (d != 0) {
                    image.setPixelColor(x, y, image.getR(x, y) + d, image.getG(x, y) + d, image.getB(x, y) + d);
                }
            }
        }
        return image;
    }
}

/*
 * Grid search over a shared static terrain map: loadTerrain builds the passable/barrier grid, and
 * findPath clears per-instance tables, seeds the start's neighbours, then repeatedly calls expand.
 * Each expand closes the current cell, opens or improves its neighbours through setDirection and
 * relax, and picks the open cell with the lowest cost plus Manhattan estimate. Every reached
 * cell's direction byte names the neighbour it came from, and stepBack follows these from the
 * target back to the start to build the route. isBlocked treats out-of-bounds, visited and barrier
 * cells alike, and the tables persist between calls until reset drops them.
 */
package com.privozo.engine;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * 路径寻找器，寻找路径的对外工具类
 *
 */
public final class PathFinder {

    /**
     * 当地地形，每个坐标是否可通行 0(名称为：default)：可随意通过 1(名称为：barrier)：不能通过
     */
    private static byte[][] terrain = null;
    /**
     * 是否搜寻过了，避免往回走
     */
    private boolean[][] visited;
    /**
     * 每个坐标控制是否开放，值： 0(名称为：close)：关闭 1(名称为：open)：开放
     */
    private byte[][] openState;
    /**
     * 到此坐标为止的代价
     */
    private short[][] costs;
    /**
     * 到达此坐标的经验估算值
     */
    private short[][] heuristics;
    /**
     * 回溯方向标志
     */
    private byte[][] directions;
    /**
     * 寻路的起终点
     */
    private byte startX = 0;
    private byte startY = 0;
    private byte targetX = 0;
    private byte targetY = 0;
    /**
     * 开放的格子的数量
     */
    private int openCount = 0;
    /**
     * 搜索过的格子的数量
     */
    private int visitCount = 0;
    /**
     * 如果寻路失败，保存失败信息
     */
    public String message = null;

    /**
     * Defaults to false, so both findPath's start step and expand try all eight neighbours; when
     * true only the four straight neighbours are tried.
     */
    boolean diagonalBlocked = false;// 是否禁止斜向移动
    /**
     * 最后找到的路径
     */
    public Vector path = new Vector();

    /**
     * 将某个坐标标记为已访问
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void markVisited(int x, int y) {
        // isBlocked reports visited cells as blocked, so once a cell is closed here it is never
        // opened or re-pointed again.
        visited[y][x] = true;
        visitCount++;
    }

    /**
     * 为此坐标设置回溯标志
     *
     * @param x x坐标
     * @param y y坐标
     * @param direction 1:the direction is north(such as 0,1) 2:the direction
     * is south 3:the direction is west 4:the direction is east
     */
    private void setDirection(int x, int y, int direction) {
        // Codes 1 to 8 name the neighbour the cell was reached from (1 at y-1, 2 at y+1, 3 at x-1,
        // 4 at x+1, 5 up-left, 6 up-right, 7 down-left, 8 down-right); relax and stepBack both
        // read it, and 0 means no parent.
        directions[y][x] = (byte) direction;
    }

    /**
     * 某个格子的新代价，取决于旧代价以及当前方向
     *
     * @param x x坐标
     * @param y y坐标
     * @param targetX 终点x坐标
     * @param targetY 终点y坐标
     */
    private void relax(int x, int y, int targetX, int targetY) {
        // Reads the direction already stored, so setDirection must run first; e.g. a parent with
        // cost 3 on passable ground gives this cell 0 + 1 + 3 = 4.
        short cj;// 当前点的代价（到此点为止）
        // 每走一步代价为1，再加上当前格子的地形代价
        int currentTerrainCosts = terrain[y][x] + 1;
        switch (directions[y][x]) {
            case 1:
                cj = (short) (currentTerrainCosts + costs[y - 1][x]);
                break;
            case 2:
                cj = (short) (currentTerrainCosts + costs[y + 1][x]);
                break;
            case 3:
                cj = (short) (currentTerrainCosts + costs[y][x - 1]);
                break;
            case 4:
                cj = (short) (currentTerrainCosts + costs[y][x + 1]);
                break;
            // Diagonal parents add the same step cost as straight ones, so a diagonal move counts
            // as one step.
            case 5:
                cj = (short) currentTerrainCosts;
                if(!diagonalBlocked){
                    cj = (short) (currentTerrainCosts + costs[y - 1][x - 1]);
                }
                break;
            case 6:
                cj = (short) (currentTerrainCosts + costs[y - 1][x + 1]);
                break;
            case 7:
                cj = (short) (currentTerrainCosts + costs[y + 1][x - 1]);
                break;
            case 8:
                cj = (short) (currentTerrainCosts + costs[y + 1][x + 1]);
                break;
            default:
                // Direction 0 means no parent, leaving only the terrain value, 0 on passable
                // ground.
                cj = terrain[y][x];
                break;
        }
        costs[y][x] = cj;
        // Manhattan distance to the target, e.g. cell (2,5) toward (6,1) gives 4 + 4 = 8; expand
        // adds it to the cost when picking the next cell.
        heuristics[y][x] = (short) (Math.abs(x - targetX)
                + Math.abs(y - targetY));
    }

    /**
     * 加载当地的地形
     */
    public static void loadTerrain(byte[] outerTerrain, int mapWidth,
                                   int mapHeight) {
        // terrain is static, so this replaces the grid for every PathFinder; the per-instance
        // tables keep their old size until reset clears them.
        terrain = new byte[mapHeight][mapWidth];
        // Input holds three bytes per cell in row-major order and only the third decides
        // passability, 1 meaning barrier; e.g. with width 4, index 5 lands at row 1, column 1 and
        // is read from byte 17.
        for (int index = 0; index < outerTerrain.length / 3; index++) {
            terrain[index / mapWidth][index % mapWidth] = (byte) (outerTerrain[index * 3 + 2] == 1 ? 1
                    : 0);
        }
    }

    /**
     * 将某个位置按照其回溯标志退回
     *
     * @param x x坐标
     * @param y y坐标
     * @return 退回后的坐标
     */
    private byte[] stepBack(byte x, byte y, Vector path) {
        // Records the current cell before moving, so the path collects cells from the target down
        // to, but not including, the start; direction 0 leaves the position unchanged, which
        // findPath treats as no path.
        byte[] position = {x, y};
        path.addElement(position);
        switch (directions[y][x]) {
            case 1:// 如果回溯方向是北（可理解为：当前点是从北方（Y坐标更小的那个方向）寻路到此的）
                y--;
                break;
            case 2:
                y++;
                break;
            case 3:
                x--;
                break;
            case 4:
                x++;
                break;
            case 5:
                x--;
                y--;
                break;
            case 6:
                x++;
                y--;
                break;
            case 7:
                x--;
                y++;
                break;
            case 8:
                x++;
                y++;
                break;
            default:
                break;
        }
        return new byte[]{x, y};
    }

    /**
     * 将某个坐标设置为开放的
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void markOpen(int x, int y) {
        // Counts each call, so callers open only cells whose state is 0; markClosed takes back one
        // count per open cell it closes.
        openState[y][x] = 1;
        openCount++;
    }

    /**
     * 展开可能的路径节点
     *
     * @param x 现在可能的X坐标
     * @param y 现在可能的Y坐标
     * @param targetX 终点x坐标
     * @param targetY 终点y坐标
     * @return 下一次可能的路径节点的坐标
     */
    private int[] expand(int x, int y, int targetX, int targetY) {
        int nextNodeX, nextNodeY;
        // Closing and visiting first keeps this cell out of the pick below and makes later
        // isBlocked tests refuse it.
        markClosed(x, y);
        markVisited(x, y);
        // 东
        if (!isBlocked(x + 1, y)) {
            if (openState[y][x + 1] == 0) {// 如果该点未开放
                this.markOpen(x + 1, y);
                setDirection(x + 1, y, /* west */3);
                relax(x + 1, y, targetX, targetY);
            } else if (openState[y][x + 1] == 1) {
                // An already open neighbour is re-pointed only if the route through the current
                // cell is strictly cheaper, e.g. current cost 3 on passable ground gives 4,
                // beating a stored 6; an equal cost keeps the older parent.
                short tmpCost = costs[y][x];
                tmpCost += terrain[y][x + 1] + 1;
                if (tmpCost < costs[y][x + 1]) {
                    setDirection(x + 1, y, /* west */3);
                    relax(x + 1, y, targetX, targetY);
                }
            }
        }
        // 西
        if (!isBlocked(x - 1, y)) {
            if (openState[y][x - 1] == 0) {// 如果该点未开放
                this.markOpen(x - 1, y);
                setDirection(x - 1, y, /* east */4);
                relax(x - 1, y, targetX, targetY);
            } else if (openState[y][x - 1] == 1) {
                short tmpCost = costs[y][x];
                tmpCost += terrain[y][x - 1] + 1;
                if (tmpCost < costs[y][x - 1]) {
                    setDirection(x - 1, y, /* east */4);
                    relax(x - 1, y, targetX, targetY);
                }
            }
        }
        // 南
        if (!isBlocked(x, y + 1)) {
            if (openState[y + 1][x] == 0) {// 如果该点未开放
                markOpen(x, y + 1);
                setDirection(x, y + 1, /* north */1);
                relax(x, y + 1, targetX, targetY);
            } else if (openState[y + 1][x] == 1) {
                short tmpCost = costs[y][x];
                tmpCost += terrain[y + 1][x] + 1;
                if (tmpCost < costs[y + 1][x]) {
                    setDirection(x, y + 1, /* north */1);
                    relax(x, y + 1, targetX, targetY);
                }
            }
        }
        // 北
        if (!isBlocked(x, y - 1)) {
            if (openState[y - 1][x] == 0) {// 如果该点未开放
                markOpen(x, y - 1);
                setDirection(x, y - 1, /* south */2);
                relax(x, y - 1, targetX, targetY);
            } else if (openState[y - 1][x] == 1) {
                short tmpCost = costs[y][x];
                tmpCost += terrain[y - 1][x] + 1;
                if (tmpCost < costs[y - 1][x]) {
                    setDirection(x, y - 1, /* south */2);
                    relax(x, y - 1, targetX, targetY);
                }
            }
        }

        // The diagonal neighbours follow the same open-or-improve rule, each pointing back with
        // the opposite diagonal code.
        if (!diagonalBlocked) {
            // 西北（左上角）
            if (!isBlocked(x - 1, y - 1)) {
                if (openState[y - 1][x - 1] == 0) {// 如果该点未开放
                    this.markOpen(x - 1, y - 1);
                    setDirection(x - 1, y - 1, /* southeast */8);
                    relax(x - 1, y - 1, targetX, targetY);
                } else if (openState[y - 1][x - 1] == 1) {
                    short tmpCost = costs[y][x];
                    tmpCost += terrain[y - 1][x - 1] + 1;
                    if (tmpCost < costs[y - 1][x - 1]) {
                        setDirection(x - 1, y - 1, /* southeast */8);
                        relax(x - 1, y - 1, targetX, targetY);
                    }
                }
            }
            // 东北（右上角）
            if (!isBlocked(x + 1, y - 1)) {
                if (openState[y - 1][x + 1] == 0) {// 如果该点未开放
                    this.markOpen(x + 1, y - 1);
                    setDirection(x + 1, y - 1, /* southwest */7);
                    relax(x + 1, y - 1, targetX, targetY);
                } else if (openState[y - 1][x + 1] == 1) {
                    short tmpCost = costs[y][x];
                    tmpCost += terrain[y - 1][x + 1] + 1;
                    if (tmpCost < costs[y - 1][x + 1]) {
                        setDirection(x + 1, y - 1, /* southwest */7);
                        relax(x + 1, y - 1, targetX, targetY);
                    }
                }
            }
            // 西南（左下角）
            if (!isBlocked(x - 1, y + 1)) {
                if (openState[y + 1][x - 1] == 0) {// 如果该点未开放
                    markOpen(x - 1, y + 1);
                    setDirection(x - 1, y + 1, /* northeast */6);
                    relax(x - 1, y + 1, targetX, targetY);
                } else if (openState[y + 1][x - 1] == 1) {
                    short tmpCost = costs[y][x];
                    tmpCost += terrain[y + 1][x - 1] + 1;
                    if (tmpCost < costs[y + 1][x - 1]) {
                        setDirection(x - 1, y + 1, /* northeast */6);
                        relax(x - 1, y + 1, targetX, targetY);
                    }
                }
            }

            // 东南（右下角）
            if (!isBlocked(x + 1, y + 1)) {
                if (openState[y + 1][x + 1] == 0) {// 如果该点未开放
                    markOpen(x + 1, y + 1);
                    setDirection(x + 1, y + 1, /* northwest */5);
                    relax(x + 1, y + 1, targetX, targetY);
                } else if (openState[y + 1][x + 1] == 1) {
                    short tmpCost = costs[y][x];
                    tmpCost += terrain[y + 1][x + 1] + 1;
                    if (tmpCost < costs[y + 1][x + 1]) {
                        setDirection(x + 1, y + 1, /* northwest */5);
                        relax(x + 1, y + 1, targetX, targetY);
                    }
                }
            }
        }
        int sumPath;
        // Scans the whole grid for the open cell with the lowest cost plus estimate; 65535 exceeds
        // any sum of two shorts, and the strict comparison keeps the first of equal cells in row
        // order, e.g. f 7 at (3,1) wins over f 7 at (0,2).
        sumPath = 0xffff;
        for (int i = 0; i < terrain.length; i++) {
            for (int j = 0; j < terrain[i].length; j++) {
                /* If we have found a smaller bit of sumPath, mark it */
                if (openState[i][j] == 1
                        && sumPath > costs[i][j] + heuristics[i][j]) {
                    sumPath = costs[i][j] + heuristics[i][j];
                    nextNodeX = j;
                    nextNodeY = i;
                    x = nextNodeX;
                    y = nextNodeY;
                }
            }
        }

        // With no open cell left, x and y are unchanged and the current cell comes back, while
        // openCount is 0, which ends findPath's loop.
        return new int[]{x, y};
    }

    /**
     * 将某个坐标设置为关闭的
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void markClosed(int x, int y) {
        // Decrements only when the cell was open, so the count never passes 0.
        openCount -= openState[y][x];
        openState[y][x] = 0;
    }

    /**
     * 判断某个坐标是否可通行
     *
     * @param x x坐标
     * @param y y坐标
     * @return 可通行为false，不可通行为true
     */
    private boolean isBlocked(int x, int y) {

        // Bounds are tested before any array read, so edge cells may test outside neighbours;
        // message is overwritten on each blocked test, so it tells the last refused cell, not the
        // search result.
        boolean is_blocked = false;
        if (x < 0 || x >= terrain[0].length || y < 0 || y >= terrain.length) {// 如果超过了数组下标所代表的范围
            is_blocked = true;
            message = "超过范围";
        } else if (visited[y][x]) {// 如果此地以前访问过，则其属于不能通行
            is_blocked = true;
            message = "没有路径1";
        } else if (terrain[y][x] == 1) {// 如果此地本不能通行
            is_blocked = true;
            message = "没有路径2";
        }
        return is_blocked;
    }

    /**
     * 重置寻路服务
     */
    public final void reset() {
        // Dropping the tables makes the next findPath allocate them again at the current terrain
        // size.
        path = new Vector();
        visited = null;
        openState = null;
        costs = null;
        heuristics = null;
        directions = null;
    }

    /**
     * Run the pathfinder to get a path from the location specified
     *
     * @param startX X coordinate on the map to start the path
     * @param startY Y coordinate on the map to start the path
     * @param targetX X coordinate on the map to end the path
     * @param targetY Y coordinate on the map to end the path
     * @return 从终点到起点每一步的坐标；找不到路径或起点即终点时返回null
     */
    public final synchronized byte[][] findPath(byte startX, byte startY,
                                                byte targetX, byte targetY) {
        int i;

        // 记录起终点
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;

        // 垃圾收集
        System.gc();

        // 初始化访问计数
        visitCount = 0;
        // 初始化开放计数
        this.openCount = 0;

        // 首次启动时初始化访问表
        if (visited == null) {
            // loadTerrain must have run before the first call, since terrain's dimensions are read
            // here.
            visited = new boolean[terrain.length][terrain[0].length];
        }

        // 首次启动时初始化
        if (openState == null) {
            openState = new byte[terrain.length][terrain[0].length];
        }

        // 首次启动时初始化最小代价表
        if (costs == null) {
            costs = new short[terrain.length][terrain[0].length];
        }

        // 为启发值分配空间
        if (heuristics == null) {
            heuristics = new short[terrain.length][terrain[0].length];
        }

        // 为回溯标志分配空间
        if (directions == null) {
            directions = new byte[terrain.length][terrain[0].length];
        }

        // 清理状态表
        byte[] lines = new byte[terrain[0].length];
        boolean[] lines_v = new boolean[terrain[0].length];
        // Copying all-zero rows clears every open, direction and visited flag, so no state carries
        // over from the previous search.
        for (i = 0; i < terrain.length; i++) {
            System.arraycopy(lines, 0, openState[i], 0, lines.length);
            System.arraycopy(lines, 0, directions[i], 0, lines.length);
            System.arraycopy(lines_v, 0, visited[i], 0, lines_v.length);
        }

        // 初始化代价和启发值
        for (i = 0; i < terrain.length; i++) {
            for (int j = 0; j < terrain[i].length; j++) {
                // Every cost starts at 0, the start's own cost, and every cell gets its Manhattan
                // estimate up front; relax rewrites both for cells it reaches.
                costs[i][j] = 0;
                heuristics[i][j] = (short) (Math.abs(i - targetY) + Math
                        .abs(j - targetX));
            }
        }
        int r, c;
        r = startY;
        c = startX;
        // The start is opened here and closed below, so its count nets out to zero; it is not yet
        // visited while its neighbours are tested.
        this.markOpen(c, r); // 开始点

        // ==================================================
        // 单独处理起点的邻居
        // ==================================================

        // 东
        if (!isBlocked(startX + 1, startY)) {
            // Start neighbours are all fresh, so they skip the improve check used in expand; with
            // start cost 0 each gets cost 1 on passable ground.
            this.markOpen(startX + 1, startY);
            setDirection(startX + 1, startY, /* west */
                    3);
            relax(startX + 1, startY, targetX, targetY);
        }

        // 西
        if (!isBlocked(startX - 1, startY)) {
            markOpen(startX - 1, startY);
            setDirection(startX - 1, startY, /* east */
                    4);
            relax(startX - 1, startY, targetX, targetY);
        }

        // 南
        if (!isBlocked(startX, startY + 1)) {
            markOpen(startX, startY + 1);
            setDirection(startX, startY + 1, /* north */
                    1);
            relax(startX, startY + 1, targetX, targetY);

        }
        // 北
        if (!isBlocked(startX, startY - 1)) {
            markOpen(startX, startY - 1);
            setDirection(startX, startY - 1, /* south */
                    2);
            relax(startX, startY - 1, targetX, targetY);
        }

        // Diagonal start neighbours point back with the opposite diagonal code, as in expand.
        if (!diagonalBlocked) {
            // 西北（左上角）
            if (!isBlocked(startX - 1, startY - 1)) {
                markOpen(startX - 1, startY - 1);
                setDirection(startX - 1, startY - 1, /* southeast */8);
                relax(startX - 1, startY - 1, targetX, targetY);
            }
            // 东北（右上角）
            if (!isBlocked(startX + 1, startY - 1)) {
                markOpen(startX + 1, startY - 1);
                setDirection(startX + 1, startY - 1, /* southwest */7);
                relax(startX + 1, startY - 1, targetX, targetY);
            }

            // 西南（左下角）
            if (!isBlocked(startX - 1, startY + 1)) {
                markOpen(startX - 1, startY + 1);
                setDirection(startX - 1, startY + 1, /* northeast */6);
                relax(startX - 1, startY + 1, targetX, targetY);
            }
            // 东南（右下角）
            if (!isBlocked(startX + 1, startY + 1)) {
                markOpen(startX + 1, startY + 1);
                setDirection(startX + 1, startY + 1, /* northwest */5);
                relax(startX + 1, startY + 1, targetX, targetY);
            }
        }

        // 重新启动我们的算法
        // startX, startY代表格子坐标位置，targetX, targetY代表格子坐标位置

        int nextNodeX, nextNodeY;// 每次挑选最优路线时，当前的x, y坐标
        int smallest_f;

        // 我们可以开始了，将方块加入开放代表的“曾经经过”
        // 标记算法启动点及开始点为关闭代表的“不再经过”
        markClosed(startX, startY);
        // Visiting the start now means no later expand can reopen it, so its direction stays 0
        // while its neighbours point to it.
        markVisited(startX, startY);// 起点已经走过了

        // 循环通过所有的方块
        smallest_f = 0xffff;
        for (i = 0; i < terrain.length; i++) {
            for (int j = 0; j < terrain[i].length; j++) {
                if (openState[i][j] == 1 && smallest_f > costs[i][j] + heuristics[i][j]) {
                    smallest_f = costs[i][j] + heuristics[i][j];
                    nextNodeX = j;
                    nextNodeY = i;
                    r = nextNodeY;
                    c = nextNodeX;
                }
            }
        }

        // The first pick is expanded before the loop tests for the target; the loop ends when the
        // picked cell is the target or no cell remains open.
        int[] nodes = expand(c, r, targetX, targetY);
        while ((nodes[0] != targetX || nodes[1] != targetY) && openCount != 0) {
            nodes = expand(nodes[0], nodes[1], targetX, targetY);
        }
        System.gc();
        c = targetX;
        r = targetY;
        // Cleared before the start-equals-target check, so that case also leaves path empty.
        path.removeAllElements();
        if (c == startX && r == startY) {
            // 起点即终点，不返回路径
            return null;
        }


        // 从终点按回溯标志退回到起点，保存路径
        byte[] position = stepBack((byte) c, (byte) r, path);
        while ((position[0] != startX || position[1] != startY)) {
            // A target never reached, including a barrier target, keeps direction 0, so stepping
            // back stays on it and this test returns null.
            if (position[0] == this.targetX && position[1] == this.targetY) { // 回到终点，说明没有路径
                return null;
            }
            position = stepBack(position[0], position[1], path);
        }
        // The loop stops before stepping back from the start, so the start is appended here.
        this.path.addElement(new byte[]{startX, startY});

        // The returned rows are the same byte arrays held in path until the next call clears it.
        byte[][] pa = new byte[this.path.size()][];

        for (i = 0; i < path.size(); i++) {
            pa[i] = (byte[]) this.path.elementAt(i);
        }

        this.path.copyInto(pa);
        return pa;

    }
}

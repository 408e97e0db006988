/*
 * Producers push audio and video frames into one shared queue, copying each frame into a pooled
 * buffer slot: large slots for video and small slots for audio. A worker thread started by Start
 * pops frames one at a time and hands them to the IStreamNotify callback. After the callback
 * returns, it gives the slot back to its pool. End sets the volatile stop flag, joins the thread
 * and clears the queue, and the next Start frees every slot through ClearAll. All queue access
 * from push and pop goes through synchronized methods, so producers and the worker can run on
 * different threads.
 */
package com.example.yeelens.network;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 管理音视频帧的队列与内存，并在独立线程中回调播放
 */
public class StreamMonitor implements Runnable
{
    /**
     * Pool for video frames; each slot starts at 1920*720 bytes, which equals the YUV420 size of a
     * 1280x720 picture (1280*720*3/2 = 1,382,400), so such frames fit without regrowing a slot.
     */
    CFrameMemoryFactory m_memoryFactory1 = new CFrameMemoryFactory(1920 * 720);
    /**
     * Pool for audio chunks with 1024-byte slots; a longer chunk makes GetMemory regrow the chosen
     * slot.
     */
    CFrameMemoryFactory m_memoryFactory2 = new CFrameMemoryFactory(1024);
    private IStreamNotify m_notify = null;  //回调

    private boolean m_isRunning = false;
    /**
     * Volatile because Start and End write it on the caller's thread while run polls it on the
     * worker thread; it starts true, so run exits at once if called before Start.
     */
    private volatile boolean m_isEnd = true;

    private Thread m_thread = null;
    /**
     * Single FIFO shared by audio and video frames, so the two kinds are played back in the order
     * they were pushed.
     */
    public Queue<IAVFrame> m_queuePicture = new LinkedList<IAVFrame>();

    //默认构造器，构造后建议调用Start()方法来使用
    StreamMonitor()
    {
        //两个内存工厂，构造完成之后需要调用Create方法后才能使用
        //两种不同大小的模式
        m_memoryFactory1.Create(10);
        m_memoryFactory2.Create(10);

    }

    //处理一帧数据
    int HandleDisplay()
    {
        //获取的是上次存到队列中的视频帧或者音频帧
        IAVFrame aframe = Pop();
        // An empty queue returns 0, which makes run sleep 10 ms instead of spinning.
        if (aframe == null)
        {
            return 0;
        }
        switch (aframe.GetType())
        {
            case 0:
                CAudioFrame audioFrame = (CAudioFrame) aframe;
                // The slot is freed right after the callback returns, so a callback that keeps the
                // bytes must copy them: the next PushAudio can get the same slot and overwrite it.
                m_notify.OnAudioData(audioFrame.m_data, audioFrame.m_nLength, audioFrame.m_nUserID); //去播放
                m_memoryFactory2.FreeMemory(audioFrame.m_nIndex); //释放内存
                break;
            case 1:
                CImageFrame imageFrame = (CImageFrame) aframe;
                // The length passed is the pooled buffer's full length, which can exceed
                // width*height*3/2 once the slot has grown for a bigger frame.
                m_notify.OnImageData(imageFrame.m_data, imageFrame.m_nWidth,
                        imageFrame.m_nHeight, imageFrame.m_nUserID, imageFrame.m_data.length); //去播放
                m_memoryFactory1.FreeMemory(imageFrame.m_nIndex);
                break;
            default:
                break;
        }
        // Any popped frame counts as work, even an unknown type, so the loop polls again without
        // sleeping.
        return 1;
    }

    //线程循环
    @Override
    public void run()
    {
        while (!m_isEnd)
        {
            int nActionCount = HandleDisplay();
            if (nActionCount <= 0)//当为0的时候也就是表示中途没有数据需要处理
            {
                try
                {
                    Thread.sleep(10);
                } catch (InterruptedException e)
                {
                }
            }
        }
        // Cleared only after the loop has exited, which is what End's wait on this flag relies on.
        m_isRunning = false;
    }

    //弹出一帧媒体数据
    synchronized IAVFrame Pop()
    {
        IAVFrame aframe = null;

        int nVideoBufferLen = m_queuePicture.size(); //表示队列里面总共有多少帧
        if (nVideoBufferLen > 0) //若有数据存在的情况
        {
            aframe = m_queuePicture.poll();
        }
        return aframe;
    }

    //入队一帧音频数据
    synchronized int PushAudio(byte[] data, int nLen, int nUserID)
    {
        // Takes the first free audio slot and grows it when nLen exceeds its length; -1 means all
        // ten slots are in use, and the chunk is dropped.
        int nIndex = m_memoryFactory2.GetMemory(nLen);  //得到可用内存
        if (nIndex == -1)
        {
            return 0;
        }
        CAudioFrame frame = new CAudioFrame();
        frame.m_nLength = nLen;
        frame.m_nUserID = nUserID;
        frame.m_data = m_memoryFactory2.m_memory[nIndex].m_buffer;
        frame.m_nIndex = nIndex;

        // Copies nLen bytes out of the caller's array, so the caller may reuse data once this
        // returns; data must hold at least nLen bytes.
        System.arraycopy(data, 0, frame.m_data, 0, nLen);
        m_queuePicture.offer(frame);  //进入队列，后续会调播放
        return 0;
    }

    //入队一帧视频数据
    synchronized int PushImage(byte[] data, int nWidth, int nHeight, int nUserID)
    {
        // Video is dropped once the queue holds more than five entries of either kind; audio is
        // limited only by free slots.
        if (m_queuePicture.size() > 5)
        {
            //画面过多，丢弃
            return 0;
        }

        // Example: 640x480 gives 640*480*3/2 = 460,800 bytes, a full luma plane plus two
        // quarter-size chroma planes.
        int nLen = nWidth * nHeight * 3 / 2; //yuv420数据大小
        int nIndex = m_memoryFactory1.GetMemory(nLen);
        if (nIndex == -1)
        {
            return 0;
        }

        CImageFrame frame = new CImageFrame();
        frame.m_nWidth = nWidth;
        frame.m_nHeight = nHeight;
        frame.m_nUserID = nUserID;
        frame.m_nIndex = nIndex;
        frame.m_data = m_memoryFactory1.m_memory[nIndex].m_buffer;

        System.arraycopy(data, 0, frame.m_data, 0, nLen);
        m_queuePicture.offer(frame);
        return 1;
    }

    //启动监控
    int Start(IStreamNotify notify)
    {
        // Frees every slot left over from an earlier run, since End clears the queue without
        // returning those slots to the pools.
        ClearAll();
        m_notify = notify;
        m_isRunning = true;
        m_isEnd = false;
        m_thread = new Thread(this);  //走监听线程
        m_thread.start();

        return 0;
    }

    //停止监控
    int End()
    {
        m_isEnd = true;
        try
        {
            // Waits for run to finish; End must follow Start, because m_thread is set only there.
            m_thread.join();
            while (m_isRunning)
            {
                Thread.sleep(10);
            }

        } catch (InterruptedException e)
        {
        }

        m_queuePicture.clear();

        return 0;
    }

    //清空所有流媒體數據
    int ClearAll()
    {
        // Drains the queue frame by frame and frees each frame's slot. Once the queue is empty, it
        // marks every slot in both pools free, which also covers slots whose frames were already
        // popped.
        while (true)
        {
            IAVFrame aframe = Pop();
            if (aframe == null)
            {
                m_memoryFactory2.FreeAllMemory();
                m_memoryFactory1.FreeAllMemory();
                return 0;
            }
            switch (aframe.GetType())
            {
                case 0:
                    CAudioFrame audioFrame = (CAudioFrame) aframe;
                    m_memoryFactory2.FreeMemory(audioFrame.m_nIndex); //释放内存
                    break;
                case 1:
                    CImageFrame imageFrame = (CImageFrame) aframe;
                    m_memoryFactory1.FreeMemory(imageFrame.m_nIndex);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * GetType decides the cast in HandleDisplay and ClearAll: 0 selects CAudioFrame and the audio
     * pool, 1 selects CImageFrame and the video pool.
     */
    public interface IAVFrame
    {
        //被继承类都需要实现
        int GetType();  //返回当前帧是图片(1)还是音频(0)
    }

    //音频
    public class CAudioFrame implements IAVFrame
    {
        private byte[] m_data;
        private int m_nLength;
        private int m_nUserID;
        /**
         * Slot index in m_memoryFactory2 whose buffer m_data points to, used to free it.
         */
        private int m_nIndex;

        CAudioFrame() { }

        @Override
        public int GetType()
        {
            return 0;
        }
    }

    //视频
    public class CImageFrame implements IAVFrame
    {
        private byte[] m_data;
        private int m_nWidth;
        private int m_nHeight;
        private int m_nUserID;
        /**
         * Slot index in m_memoryFactory1 whose buffer m_data points to.
         */
        private int m_nIndex;

        CImageFrame()
        {
        }

        @Override
        public int GetType()
        {
            return 1;
        }
    }

    //内存工厂类
    public class CFrameMemoryFactory
    {
        //nMemoryCount：表示使用size大小的内存一共申请了多少个
        private int m_nMemoryCount;
        /**
         * Slots created by Create; GetMemory and FreeMemory refer to them by array index.
         */
        private CMemory[] m_memory = null;
        //内存尺寸
        private int m_size = 0;

        /**
         * 默认构造函数
         */
        CFrameMemoryFactory(int size)
        {
            m_size = size;
        }

        //memoryCount:： 同上
        int Create(int nMemoryCount)
        {
            // Must run before GetMemory or FreeMemory, which read m_memory; each slot gets a
            // buffer of the constructor's size.
            m_nMemoryCount = nMemoryCount;
            m_memory = new CMemory[m_nMemoryCount];
            for (int i = 0; i < m_nMemoryCount; i++)
            {
                m_memory[i] = new CMemory();
                m_memory[i].Create(m_size);
            }
            return 0;
        }

        //清空内存
        int Delete()
        {
            for (int i = 0; i < m_nMemoryCount; i++)
            {
                m_memory[i].Delete();
            }
            m_nMemoryCount = 0;
            m_memory = null;
            return 0;
        }

        //number:表示需要的尺寸，而不是表示请求的第几个
        int GetMemory(int number)
        {
            // First-fit scan: with slots 0 and 1 in use and slot 2 free, a request returns 2. A
            // grown slot keeps its larger buffer after being freed.
            for (int i = 0; i < m_nMemoryCount; i++)
            {
                //内存块循环使用，只取未被占用的块
                if (m_memory[i].m_bUsed == false)
                {
                    if (m_memory[i].m_buffer.length < number)
                    {
                        m_memory[i].Create(number);
                    }
                    m_memory[i].m_bUsed = true;
                    return i;
                }

            }
            return -1;
        }

        int FreeMemory(int nIndex)
        {
            // An out-of-range or already free index is ignored, so freeing the same slot twice has
            // no effect.
            if (nIndex < 0 || nIndex >= m_nMemoryCount || m_memory[nIndex].m_bUsed == false)
            {
                return 0;
            }
            m_memory[nIndex].m_bUsed = false;
            return 0;
        }

        //清空所有内存，仅仅只是标记为非占用即可。
        int FreeAllMemory()
        {
            // Only clears the in-use flags; the buffers stay allocated for reuse.
            for (int i = 0; i < m_nMemoryCount; i++)
            {
                m_memory[i].m_bUsed = false;
            }
            return 0;
        }

        //内部内存类
        public class CMemory
        {
            public byte[] m_buffer = null;
            public int m_size = 0;
            public boolean m_bUsed = false;

            int Create(int nSize)
            {
                // Replaces the buffer with a new zeroed array; the old contents are not carried
                // over.
                m_buffer = new byte[nSize];
                return 0;
            }

            int Delete()
            {
                m_buffer = null;
                return 0;
            }
        }
    }

}
